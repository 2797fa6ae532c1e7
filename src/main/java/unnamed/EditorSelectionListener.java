/*
 * Tells the connection dialog to update for a new authentication mode whenever the control it is
 * attached to is selected.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditorSelectionListener extends SelectionAdapter {
    final ConnectionDialog editor;

    EditorSelectionListener(ConnectionDialog editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.editor.onAuthModeChanged();
    }
}
