/*
 * Each click reads the tunnel checkbox after it has changed and passes that state to
 * setSshEnabled, so the SSH fields follow the box's current value.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Enables the SSH fields with the tunnel checkbox.
 */
class SshTunnelListener extends SelectionAdapter {
    final ConnectionDialog editor;

    SshTunnelListener(ConnectionDialog editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.editor.setSshEnabled(this.editor.sshTunnelButton.getSelection());
    }
}
