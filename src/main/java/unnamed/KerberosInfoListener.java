package unnamed;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class KerberosInfoListener extends SelectionAdapter {
    final ConnectionDialog editor;

    KerberosInfoListener(ConnectionDialog editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        MessageDialog.openInformation(this.editor.getShell(), "Kerberos Settings",
                "Service Name: the service principal name of the MongoDB server (default: " + ConnectionInfo.defaultKerberosServiceName() + ").\n\nREALM and KDC: set both to use a realm and key distribution center other than the ones in the Kerberos configuration of the operating system.");
    }
}
