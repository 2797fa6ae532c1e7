/*
 * Keeps the enabled state of the client certificate fields in step with their checkbox.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Enables the client certificate fields with their checkbox.
 */
class ChoiceListener extends SelectionAdapter {
    final ConnectionDialog editor;

    ChoiceListener(ConnectionDialog editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Reads the button's selection on each event, so the fields follow whatever state the
        // checkbox has just taken.
        this.editor.setClientCertEnabled(this.editor.clientCertButton.getSelection());
    }
}
