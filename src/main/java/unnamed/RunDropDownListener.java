/*
 * Handles a drop-down run tool item. A click on its arrow pops up the menu of query kinds, and a
 * click on the button part runs the first page of find results.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/** The run button runs find(); its arrow offers find, findOne, count and explain. */
class RunDropDownListener extends SelectionAdapter {

	final QueryPanel panel;
	final ToolBar toolBar;
	final Menu menu;

	RunDropDownListener(QueryPanel panel, ToolBar toolBar, Menu menu) {
		this.panel = panel;
		this.toolBar = toolBar;
		this.menu = menu;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// SWT sets detail to ARROW only for a click on the arrow part of a drop-down item.
		if (e.detail == SWT.ARROW) {
			Rectangle r = ((ToolItem) e.widget).getBounds();
			// The item's bottom-left corner is converted from toolbar to screen coordinates, so
			// the menu opens just below the button.
			menu.setLocation(toolBar.toDisplay(r.x, r.y + r.height));
			menu.setVisible(true);
		} else {
			panel.runQueryPage(panel.pageSize, 0);
		}
	}
}
