/*
 * Passes the SSL checkbox's state to the dialog's setSslEnabled on every selection event,
 * whichever widget the listener is attached to.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A certificate source radio changed; the Root CA path follows its radio.
 */
class EnableFieldsListener extends SelectionAdapter {
    final ConnectionDialog editor;

    EnableFieldsListener(ConnectionDialog editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.editor.setSslEnabled(this.editor.useSslButton.getSelection());
    }
}
