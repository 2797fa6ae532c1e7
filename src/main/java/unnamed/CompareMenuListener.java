/*
 * An AddRemoveMenuListener bound to the dialog's compare fields table whose Add and Remove items
 * call the dialog's addCompareField and removeCompareFields.
 */
package unnamed;

import org.eclipse.swt.widgets.Menu;

/** Fills the compare fields table's popup menu with Add and Remove each time it opens. */
class CompareMenuListener extends AddRemoveMenuListener {
    final CompareConfigDialog dialog;

    CompareMenuListener(CompareConfigDialog dialog, Menu menu) {
        // The table is read here, so it must already exist when this listener is built.
        super(menu, dialog.compareFieldTable);
        this.dialog = dialog;
    }

    @Override
    void add() {
        dialog.addCompareField();
    }

    @Override
    void remove() {
        dialog.removeCompareFields();
    }
}
