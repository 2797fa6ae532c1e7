/*
 * On selection, disposes the tab that owner.parent reports as active, and does nothing if
 * getActiveTab returns null.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DisposeDialogListener extends SelectionAdapter {

	final EditorContext owner;

	DisposeDialogListener(EditorContext owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		ClosableTabItem tab = owner.parent.getActiveTab();
		if (tab != null) {
			tab.dispose();
		}
	}
}
