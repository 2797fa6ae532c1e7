/*
 * Subclasses supply the add and remove actions; this listener rebuilds the two menu items every
 * time the menu opens, so their state follows the table.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;

/** Fills a field table's popup menu with Add and Remove each time it opens. */
abstract class AddRemoveMenuListener extends MenuAdapter {
    final Menu menu;
    private final Table table;

    AddRemoveMenuListener(Menu menu, Table table) {
        this.menu = menu;
        this.table = table;
    }

    abstract void add();

    abstract void remove();

    @Override
    public void menuShown(MenuEvent e) {
        // The old items are disposed first, or each opening would add another Add and Remove pair.
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        MenuItem add = new MenuItem(menu, SWT.PUSH);
        add.setText("&Add");
        add.addListener(SWT.Selection, ev -> add());
        MenuItem remove = new MenuItem(menu, SWT.PUSH);
        remove.setText("R&emove");
        // Remove is enabled only while at least one row is selected, so this menu never calls
        // remove with an empty selection.
        remove.setEnabled(table.getSelectionCount() > 0);
        remove.addListener(SWT.Selection, ev -> remove());
    }
}
