/*
 * Each time the menu opens, enables the menu item only when entry index 2 of the dialog's
 * authentication-mode combo is selected, and disables it otherwise.
 */
package unnamed;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

class MenuShownListener extends MenuAdapter {
    final ActionMenuItem menuItem;
    final ConnectionDialog editor;

    MenuShownListener(ConnectionDialog editor, ActionMenuItem menuItem) {
        super();
        this.editor = editor;
        this.menuItem = menuItem;
    }

    @Override
    public void menuShown(MenuEvent e) {
        this.menuItem.setEnabled(this.editor.authModeCombo.getSelectionIndex() == 2);
    }
}
