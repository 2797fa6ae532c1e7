package unnamed;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class KerberosLinkListener extends SelectionAdapter {
    final ConnectionDialog editor;

    KerberosLinkListener(ConnectionDialog editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        MessageDialog.openInformation(this.editor.getShell(), "Kerberos and LDAP",
                "Kerberos (GSSAPI) and LDAP (PLAIN) authentication are available in the Enterprise edition.");
    }
}
