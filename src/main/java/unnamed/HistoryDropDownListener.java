/*
 * Opens one of two menus below a drop-down tool item: the arrow part shows the menu given here,
 * and the button part shows the panel's history menu.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

/** The history button: its arrow opens the search/clear menu, the button the recent queries. */
class HistoryDropDownListener extends SelectionAdapter {

	final QueryPanel panel;
	final Menu menu;

	HistoryDropDownListener(QueryPanel panel, Menu menu) {
		this.panel = panel;
		this.menu = menu;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		ToolItem item = (ToolItem) e.widget;
		Rectangle r = item.getBounds();
		// The item's bottom-left corner is converted to display coordinates, so the menu opens
		// just under the item.
		Point at = item.getParent().toDisplay(r.x, r.y + r.height);
		Menu shown = e.detail == SWT.ARROW ? menu : panel.historyMenu;
		shown.setLocation(at);
		shown.setVisible(true);
	}
}
