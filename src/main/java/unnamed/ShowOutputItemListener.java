/*
 * On selection, asks the map-reduce tab's currently selected job tab to show its sample output.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Shows the sample output of the selected job tab. */
class ShowOutputItemListener extends SelectionAdapter {

	final MapReduceTab mapReduceTab;

	ShowOutputItemListener(final MapReduceTab mapReduceTab) {
		this.mapReduceTab = mapReduceTab;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		final org.eclipse.swt.custom.CTabItem selItem = mapReduceTab.jobTabs.getSelection();
		// Does nothing when no job tab is selected or when the selected tab's control is not an
		// InputResultTab.
		if (selItem != null && selItem.getControl() instanceof InputResultTab) {
			((InputResultTab) selItem.getControl()).showSampleOutput();
		}
	}
}
