/*
 * Asks for a connection URI and fills the connection dialog from it.
 */
package unnamed;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Asks for a connection URI and loads it into the dialog.
 */
class FromUriListener extends SelectionAdapter {
    final ConnectionDialog editor;

    FromUriListener(ConnectionDialog editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        InputDialog input = new InputDialog(this.editor.getShell(), "From URI",
                "Paste a connection URI (mongodb://...):", "mongodb://", null);
        // Cancelling leaves the dialog unchanged.
        if (input.open() == Window.OK) {
            this.editor.importUri(input.getValue(), true);
        }
    }
}
