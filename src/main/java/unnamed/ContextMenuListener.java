/*
 * Each time the menu shows, its old items are disposed and the panel adds fresh ones for the
 * current selection.
 */
package unnamed;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/** The views' context menu is built anew from the selection each time it opens. */
class ContextMenuListener extends MenuAdapter {

	final ResultsPanelBase2 panel;

	ContextMenuListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void menuShown(MenuEvent e) {
		Menu menu = (Menu) e.widget;
		// Disposing first keeps items from piling up across openings.
		for (MenuItem item : menu.getItems()) {
			item.dispose();
		}
		panel.addMenuItems(menu);
	}
}
