/*
 * Stores the explain checkbox's state on the aggregation view, marks the view dirty and refreshes
 * its preview.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/** The Options tab's explain checkbox. */
class ExplainOptionListener extends SelectionAdapter {

	final AggregationComposite view;

	ExplainOptionListener(AggregationComposite view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The flag is set before the refresh below so the preview is built with the new value.
		view.explainEnabled = ((Button) e.widget).getSelection();
		view.markDirty();
		view.refreshPreview();
	}
}
