/*
 * Forwards the menu click to the aggregation view's copyQueryToClipboard. It ignores the selection
 * event and keeps only that view.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Copies the aggregate query script to the clipboard. */
class CopyQueryListener extends SelectionAdapter {

	final AggregationComposite view;

	CopyQueryListener(AggregationComposite view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.copyQueryToClipboard();
	}
}
