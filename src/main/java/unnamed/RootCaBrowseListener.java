/*
 * Opens a file chooser when its widget is selected, filtered to PEM, CRT and CER certificate files
 * with an all-files choice. A chosen path is handed to the dialog's setCertificateText for its
 * root CA path field.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Picks the Root CA file.
 */
class RootCaBrowseListener extends SelectionAdapter {
    final ConnectionDialog editor;

    RootCaBrowseListener(ConnectionDialog editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        FileDialog dialog = new FileDialog(this.editor.getShell(), SWT.OPEN);
        dialog.setText("Select Root CA Certificate");
        dialog.setFilterNames(new String[] { "Certificate files (*.pem, *.crt, *.cer)", "All files (*)" });
        dialog.setFilterExtensions(new String[] { "*.pem;*.crt;*.cer", "*" });
        // open() returns null when the user cancels, so the field is left unchanged then.
        String path = dialog.open();
        if (path != null) {
            this.editor.setCertificateText(this.editor.rootCaPathText, path, null);
        }
    }
}
