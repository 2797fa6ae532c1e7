/*
 * Keeps the connection dialog's database list fields in step with the manual checkbox. It reads
 * the checkbox state on every selection rather than toggling, so repeated events cannot leave the
 * two out of step.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the database list fields while the manual checkbox is checked.
 */
class ManualDbsListener extends SelectionAdapter {
    final ConnectionDialog editor;

    ManualDbsListener(ConnectionDialog editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.editor.setDatabasesVisible(this.editor.manualDbsButton.getSelection());
    }
}
