/*
 * Handles the shell panel's drop-down save tool item. The arrow pops up the menu below the item,
 * and the button part calls saveScript.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

/** The save button saves; its arrow opens the menu of Save and Save As under it. */
class SaveMenuListener extends SelectionAdapter {
	final ShellPanel panel;
	final ToolItem item;
	final Menu menu;

	SaveMenuListener(ShellPanel panel, ToolItem item, Menu menu) {
		this.panel = panel;
		this.item = item;
		this.menu = menu;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		if (event.detail == SWT.ARROW) {
			Rectangle bounds = item.getBounds();
			// The item's own parent toolbar converts the bottom-left corner of its bounds to
			// screen coordinates, so no toolbar has to be passed in.
			Point location = item.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
			menu.setLocation(location);
			menu.setVisible(true);
		} else {
			panel.saveScript();
		}
	}
}
