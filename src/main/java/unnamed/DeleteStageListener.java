/*
 * On selection, asks the aggregation view for its selected stage and hands it to
 * confirmDeleteStage; with nothing selected, the click does nothing.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Deletes the selected stage after asking. */
class DeleteStageListener extends SelectionAdapter {

	final AggregationComposite view;

	DeleteStageListener(AggregationComposite view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		PipelineStage selection = view.getSelectedStage();
		if (selection != null) {
			view.confirmDeleteStage(selection);
		}
	}
}
