/*
 * Opens an input dialog whose ServerAddressValidator gates the OK button. It parses the accepted
 * text with ConnectOptions.parse and hands the result to the connection dialog.
 */
package unnamed;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Asks for a "host:port" and adds it to the member list.
 */
class AddMemberListener extends SelectionAdapter {
    final ConnectionDialog editor;

    AddMemberListener(ConnectionDialog editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        InputDialog input = new InputDialog(this.editor.getShell(), "Add Member",
                "Server address (host:port):", "localhost:27017", new ServerAddressValidator());
        if (input.open() != Window.OK) {
            return;
        }

        // A false result from addServer means the address is already listed; the user is told, and
        // the viewer is left as it was.
        if (!this.editor.addServer(ConnectOptions.parse(input.getValue()))) {
            MessageDialog.openInformation(this.editor.getShell(), "Add Member",
                    "The server " + input.getValue().trim() + " is already in the list.");
            return;
        }
        // The viewer is refreshed only after a real addition, with its labels updated too.
        this.editor.membersViewer.refresh(true);
    }
}
