/*
 * Uses the selected stage's number as the tab index in the composite's editor folder; without a
 * selected stage nothing happens.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Opens the tab of the selected stage. */
class EditStageListener extends SelectionAdapter {

	final AggregationComposite view;

	EditStageListener(AggregationComposite view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		PipelineStage selection = view.getSelectedStage();
		if (selection != null) {
			view.editorTabs.setSelection(selection.number);
		}
	}
}
