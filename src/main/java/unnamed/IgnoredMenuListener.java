/*
 * Plugs the dialog's add and remove of ignored fields into AddRemoveMenuListener. That listener is
 * bound to the menu and the dialog's ignoredFieldTable, so the table must exist before this is
 * built.
 */
package unnamed;

import org.eclipse.swt.widgets.Menu;

/** Fills the ignored fields table's popup menu with Add and Remove each time it opens. */
class IgnoredMenuListener extends AddRemoveMenuListener {
    final CompareConfigDialog dialog;

    IgnoredMenuListener(CompareConfigDialog dialog, Menu menu) {
        super(menu, dialog.ignoredFieldTable);
        this.dialog = dialog;
    }

    @Override
    void add() {
        dialog.addIgnoredField();
    }

    @Override
    void remove() {
        dialog.removeIgnoredFields();
    }
}
