/*
 * Menu action that flips one pipeline stage's enabled flag through the aggregation view; with a
 * null stage, the click does nothing.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Includes an excluded stage in the pipeline, or excludes an included one. */
class ToggleStageMenuListener extends SelectionAdapter {

	final AggregationComposite view;
	final PipelineStage stage;

	ToggleStageMenuListener(AggregationComposite view, PipelineStage stage) {
		this.view = view;
		this.stage = stage;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (stage != null) {
			// The view sets the flag; this listener only passes the inverse of the current value.
			view.setStageEnabled(stage, !stage.enabled);
		}
	}
}
