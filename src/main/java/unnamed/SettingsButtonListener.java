/*
 * Pops up the panel's settings menu when the cog tool item is chosen.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;

/** The cog button opens the settings menu below itself. */
class SettingsButtonListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;
	final ToolBar toolBar;
	final Menu menu;

	SettingsButtonListener(ResultsPanelBase2 panel, ToolBar toolBar, Menu menu) {
		this.panel = panel;
		this.toolBar = toolBar;
		this.menu = menu;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		Rectangle bounds = toolBar.getBounds();
		// The anchor is the toolbar's bottom-left corner, converted from parent to display
		// coordinates because setLocation takes display coordinates. For example, bounds (10, 5,
		// 80, 24) place the menu at parent point (10, 29).
		Point at = toolBar.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
		menu.setLocation(at);
		menu.setVisible(true);
	}
}
