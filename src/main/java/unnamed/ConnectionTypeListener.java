/*
 * Forwards each selection event to the switchTypePanel method of the dialog given at construction.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the panel of the chosen connection type.
 */
class ConnectionTypeListener extends SelectionAdapter {
    final ConnectionDialog editor;

    ConnectionTypeListener(ConnectionDialog editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.editor.switchTypePanel();
    }
}
