/*
 * Maps mouse events on the stage tree to stage actions. Both handlers find the row under the
 * pointer through stageAt, which ignores rows that are not stages.
 */
package unnamed;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Mouse on the stage tree: a double click opens the stage's tab, a click on the include column
 * includes or excludes the stage.
 */
class StageTreeMouseListener extends MouseAdapter {

	/**
	 * Zero-based column index, so the fourth column; stageAt tests the pointer against this
	 * column's cell bounds.
	 */
	static final int TOGGLE_COLUMN = 3;

	final AggregationComposite view;
	final CTabFolder tabFolder;

	StageTreeMouseListener(AggregationComposite view, CTabFolder tabFolder) {
		this.view = view;
		this.tabFolder = tabFolder;
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		PipelineStage stage = stageAt(e, -1);
		if (stage != null) {
			// Relies on the tab index being equal to the stage number, so tab order must follow
			// stage numbering.
			tabFolder.setSelection(stage.number);
		}
	}

	@Override
	public void mouseUp(MouseEvent e) {
		if (e.button != 1) {
			return;
		}
		PipelineStage stage = stageAt(e, TOGGLE_COLUMN);
		if (stage != null) {
			view.setStageEnabled(stage, !stage.enabled);
		}
	}

	/** The stage of the row under the mouse, if the mouse is in the column (any column for -1). */
	private PipelineStage stageAt(MouseEvent e, int column) {
		Point point = new Point(e.x, e.y);
		TreeItem item = view.stageTree.getTree().getItem(point);
		if (item == null || !(item.getData() instanceof PipelineStage)) {
			return null;
		}
		// A hit in any other column of a stage row returns null and so does nothing.
		if (column >= 0 && !item.getBounds(column).contains(point)) {
			return null;
		}
		return (PipelineStage) item.getData();
	}
}
