package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/** Fills the ignored fields table's popup menu with Add and Remove each time it opens. */
class IgnoredMenuListener extends MenuAdapter {
    final CompareConfigDialog dialog;
    final Menu menu;

    IgnoredMenuListener(CompareConfigDialog dialog, Menu menu) {
        this.dialog = dialog;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        MenuItem add = new MenuItem(menu, SWT.PUSH);
        add.setText("&Add");
        add.addListener(SWT.Selection, ev -> dialog.addIgnoredField());
        MenuItem remove = new MenuItem(menu, SWT.PUSH);
        remove.setText("R&emove");
        remove.setEnabled(dialog.ignoredFieldTable.getSelectionCount() > 0);
        remove.addListener(SWT.Selection, ev -> dialog.removeIgnoredFields());
    }
}
