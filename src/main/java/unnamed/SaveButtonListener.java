/*
 * Handles the map-reduce tab's drop-down save tool item. A click on the arrow pops up the given
 * menu beneath the item, and a click on the button itself calls saveScript directly.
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

/** The Save button: its arrow opens the save menu, the button itself saves the job. */
class SaveButtonListener extends SelectionAdapter {

	final MapReduceTab mapReduceTab;
	final ToolItem toolItem;
	final ToolBar toolBar;
	final Menu menu;

	SaveButtonListener(final MapReduceTab mapReduceTab, final ToolItem toolItem, final ToolBar toolBar, final Menu menu) {
		this.mapReduceTab = mapReduceTab;
		this.toolItem = toolItem;
		this.toolBar = toolBar;
		this.menu = menu;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		// detail is ARROW only for a click on the arrow part of a drop-down item.
		if (event.detail == SWT.ARROW) {
			final Rectangle bounds = toolItem.getBounds();
			// The item's bounds are relative to the toolbar, so its bottom-left corner is
			// converted to screen coordinates before the menu is placed.
			final Point point = toolBar.toDisplay(new Point(bounds.x, bounds.y + bounds.height));
			menu.setLocation(point.x, point.y);
			menu.setVisible(true);
		} else {
			mapReduceTab.saveScript();
		}
	}
}
