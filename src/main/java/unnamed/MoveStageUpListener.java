/*
 * Handles the move-up action for pipeline stages, and does nothing while no stage is selected.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Moves the selected stage up one place and keeps it selected. */
class MoveStageUpListener extends SelectionAdapter {

	final AggregationComposite view;

	MoveStageUpListener(AggregationComposite view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		PipelineStage selection = view.getSelectedStage();
		if (selection == null) {
			return;
		}
		// This is read before the move, so the stage is selected again in whichever view was
		// showing, the pipeline list or the editor tabs; selection.number is read after the move,
		// so it gives the new place.
		boolean isStageTab = view.isPipelineTabSelected();
		view.moveStageUp(selection);
		if (isStageTab) {
			view.selectStage(selection.number);
		} else {
			view.editorTabs.setSelection(selection.number);
		}
	}
}
