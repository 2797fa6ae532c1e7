/*
 * Forwards every selection of the SSH authentication mode control to the connection dialog's
 * onSshAuthChanged; the listener keeps no state of its own.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Rebuilds the SSH credential rows for the chosen mode.
 */
class SshAuthModeListener extends SelectionAdapter {
    final ConnectionDialog editor;

    SshAuthModeListener(ConnectionDialog editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.editor.onSshAuthChanged();
    }
}
