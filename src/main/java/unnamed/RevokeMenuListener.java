/*
 * Rebuilds the browser's context menu each time it opens, so it holds a single Revoke Roles item.
 * The item is enabled only while table rows are selected.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;

class RevokeMenuListener extends MenuAdapter {
	final FunctionBrowser browser;
	final Menu menu;

	RevokeMenuListener(FunctionBrowser browser, Menu menu) {
		this.browser = browser;
		this.menu = menu;
	}

	@Override
	public void menuShown(MenuEvent event) {
		// The old items are disposed first; otherwise each opening would add another Revoke Roles
		// entry.
		MenuItem[] items = menu.getItems();
		for (MenuItem i : items)
			i.dispose();
		ActionMenuItem y = new ActionMenuItem(menu, 0);
		y.setText("Revoke Roles");
		y.setAccelerator(SWT.DEL);
		TableItem[] items2 = browser.table.getSelection();
		y.setEnabled(items2 != null && items2.length > 0);
		y.addSelectionListener(new RevokeSelectionListener(this));
	}

}
