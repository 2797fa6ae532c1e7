/*
 * Menu action that opens an input dialog over the menu's shell, prefilled with the tab's current
 * title, and sets the entered text as the title only when the dialog closes with OK.
 */
package unnamed;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;

class RenameTabAction extends SelectionAdapter {
        private final TabContextMenuListener parent;
        private final Menu menu;
        private final ClosableTabItem tabItem;

        RenameTabAction(TabContextMenuListener parent, Menu menu, ClosableTabItem tabItem) {
            this.parent = parent;
            this.menu = menu;
            this.tabItem = tabItem;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            // The null validator accepts any entry, an empty title included.
            InputDialog d = new InputDialog(menu.getShell(), "Rename Tab", "Tab Title", tabItem.getText(), null);
            if (d.open() == Window.OK) {
                tabItem.setText(d.getValue());
            }
        }
    }
