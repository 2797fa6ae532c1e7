/*
 * Splits one drop-down tool item into two actions by the event's detail: the arrow part opens the
 * menu, and the rest adds a stage.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The Add button: its arrow opens the menu of add actions, the button itself adds a stage at the
 * end and selects it.
 */
class AddStageDropdownListener extends SelectionAdapter {

	final AggregationComposite view;
	final ToolItem toolItem;
	final ToolBar toolBar;
	final Menu dropdownMenu;

	AddStageDropdownListener(AggregationComposite view, ToolItem toolItem, ToolBar toolBar, Menu dropdownMenu) {
		this.view = view;
		this.toolItem = toolItem;
		this.toolBar = toolBar;
		this.dropdownMenu = dropdownMenu;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		if (event.detail == SWT.ARROW) {
			Rectangle bounds = toolItem.getBounds();
			// The menu opens at the item's bottom-left corner, converted from tool bar coordinates
			// to display coordinates.
			Point point = toolBar.toDisplay(new Point(bounds.x, bounds.y + bounds.height));
			dropdownMenu.setLocation(point.x, point.y);
			dropdownMenu.setVisible(true);
		} else {
			// Read before addStage, so the branch below follows the tab that was shown when the
			// button was pressed.
			boolean isStageTab = view.isPipelineTabSelected();
			int index = view.addStage();
			// On the pipeline tab, the new stage is selected in the pipeline; otherwise the editor
			// tab at the returned index is selected.
			if (isStageTab) {
				view.selectStage(index);
			} else {
				view.editorTabs.setSelection(index);
			}
		}
	}
}
