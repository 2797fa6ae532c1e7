package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/** Fills the compare fields table's popup menu with Add and Remove each time it opens. */
class CompareMenuListener extends MenuAdapter {
    final CompareConfigDialog dialog;
    final Menu menu;

    CompareMenuListener(CompareConfigDialog dialog, Menu menu) {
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
        add.addListener(SWT.Selection, ev -> dialog.addCompareField());
        MenuItem remove = new MenuItem(menu, SWT.PUSH);
        remove.setText("R&emove");
        remove.setEnabled(dialog.compareFieldTable.getSelectionCount() > 0);
        remove.addListener(SWT.Selection, ev -> dialog.removeCompareFields());
    }
}
