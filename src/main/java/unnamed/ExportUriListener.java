/*
 * Opens an export dialog showing the connection URI built from what is currently typed into the
 * connection dialog.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the URI of the settings currently in the dialog.
 */
class ExportUriListener extends SelectionAdapter {
    final ConnectionDialog editor;

    ExportUriListener(ConnectionDialog editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The widgets must be read first so that buildConnection sees the current input; if
        // reading fails the error is shown and no dialog opens.
        try {
            this.editor.readWidgets();
        } catch (Exception ex) {
            this.editor.showError(ex);
            return;
        }

        ExportDialog2 dialog = new ExportDialog2(this.editor.getShell());
        // The dialog gets a connection built from the values just read, plus the editor's
        // connection manager.
        dialog.setConnection(this.editor.buildConnection());
        dialog.setConnectionService(this.editor.connectionManager);
        dialog.setTitle2("Export URI");
        dialog.open();
    }
}
