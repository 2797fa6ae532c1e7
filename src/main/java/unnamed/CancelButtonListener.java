/*
 * Cancel button handler: disables the button so it cannot fire twice, shows a cancelling status,
 * and asks the tab's comparator to cancel.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CancelButtonListener extends SelectionAdapter {
	final ComparisonResultTab tab;
	
	CancelButtonListener(ComparisonResultTab tab) {
		super();
		this.tab = tab;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);
		tab.cancelButton.setEnabled(false);
		tab.statusLabel.setText( "Cancelling...");
		tab.comparator.cancel();
		
	}
}
