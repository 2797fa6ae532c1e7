package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/** The "Include in pipeline" checkbox of a stage tab. */
class IncludeStageListener extends SelectionAdapter {

	final AggregationComposite view;
	final PipelineStage stage;
	final Button button;

	IncludeStageListener(AggregationComposite view, PipelineStage stage, Button button) {
		this.view = view;
		this.stage = stage;
		this.button = button;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.setStageEnabled(stage, button.getSelection());
	}
}
