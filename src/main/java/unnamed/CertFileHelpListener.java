/*
 * Explains the Root CA file field in an information dialog shown over the toolbar's shell.
 */
package unnamed;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolBar;

class CertFileHelpListener extends SelectionAdapter {
    final ToolBar toolbar;
    final ConnectionDialog editor;

    CertFileHelpListener(ConnectionDialog editor, ToolBar toolbar) {
        super();
        this.editor = editor;
        this.toolbar = toolbar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The toolbar is needed only to find the parent shell; openInformation blocks until the
        // user closes the message.
        MessageDialog.openInformation(this.toolbar.getShell(), "Root CA File",
                "A PEM file holding the certificate of the Certificate Authority that signed the server certificate (same as --sslCAFile).");
    }
}
