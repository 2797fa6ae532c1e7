/*
 * Forwards every key press in a stage editor, unfiltered, to the aggregation view's
 * handleKeyShortcut, along with the stage that editor belongs to.
 */
package unnamed;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/** Run keys (F5, MOD1+Enter, F6, F7) in a stage editor, for that stage. */
class StageEditorKeyListener extends KeyAdapter {

	final AggregationComposite view;
	final PipelineStage stage;
	final EditorPanel editor;

	StageEditorKeyListener(AggregationComposite view, PipelineStage stage, EditorPanel editor) {
		this.view = view;
		this.stage = stage;
		this.editor = editor;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		view.handleKeyShortcut(e, stage);
	}
}
