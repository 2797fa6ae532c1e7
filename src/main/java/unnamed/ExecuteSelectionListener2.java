/*
 * On selection, asks the aggregation view to run its full pipeline, with no other state of its
 * own.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Runs the whole pipeline (F5). */
class ExecuteSelectionListener2 extends SelectionAdapter {

	final AggregationComposite view;

	ExecuteSelectionListener2(AggregationComposite view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.runFullPipeline();
	}
}
