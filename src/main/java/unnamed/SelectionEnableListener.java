/*
 * Selection listener that enables the owner's action button only while at least one table row is
 * selected; a null or empty selection disables it.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

class SelectionEnableListener extends SelectionAdapter {

    final MultipleMatchesView owner;

    SelectionEnableListener(final MultipleMatchesView owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        final TableItem[] selection = owner.table.getSelection();
        owner.actionButton.setEnabled(selection != null && selection.length > 0);
    }
}
