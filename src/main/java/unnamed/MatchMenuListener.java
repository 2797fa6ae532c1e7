/*
 * Ties the generic popup behaviour of AddRemoveMenuListener to the compare dialog's match field
 * table. Add and remove are forwarded to the dialog's addMatchField and removeMatchFields.
 */
package unnamed;

import org.eclipse.swt.widgets.Menu;

/** Fills the match fields table's popup menu with Add and Remove each time it opens. */
class MatchMenuListener extends AddRemoveMenuListener {
    final CompareConfigDialog dialog;

    MatchMenuListener(CompareConfigDialog dialog, Menu menu) {
        super(menu, dialog.matchFieldTable);
        this.dialog = dialog;
    }

    @Override
    void add() {
        dialog.addMatchField();
    }

    @Override
    void remove() {
        dialog.removeMatchFields();
    }
}
