/*
 * Handles an open, such as a double click, on the connection dialog's member list: it asks for a
 * new host:port, rejects an address already listed, and puts an edited copy in the member's place.
 * The list is then re-sorted and the viewer refreshed, so the row moves to its sorted position.
 */
package unnamed;

import java.util.Collections;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.window.Window;

/**
 * Opening a member edits its address. The member keeps its kind (replica member, router).
 */
class EditMemberListener implements IOpenListener {
    final ConnectionDialog editor;

    EditMemberListener(ConnectionDialog editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void open(OpenEvent event) {
        Object selected = ((IStructuredSelection) event.getSelection()).getFirstElement();
        // Selections of other types, and an empty one (a null first element), are ignored.
        if (!(selected instanceof ConnectOptions)) {
            return;
        }
        ConnectOptions member = (ConnectOptions) selected;

        InputDialog input = new InputDialog(this.editor.getShell(), "Edit Member",
                "Server address (host:port):", member.toHostPort(), new ServerAddressValidator());
        if (input.open() != Window.OK) {
            return;
        }

        ConnectOptions parsed = ConnectOptions.parse(input.getValue());
        // An address equal to the member's, by ConnectOptions' own equals, needs no change.
        if (parsed.equals(member)) {
            return;
        }
        if (this.editor.servers.contains(parsed)) {
            MessageDialog.openInformation(this.editor.getShell(), "Edit Member",
                    "The server " + parsed + " is already in the list.");
            return;
        }

        // The copy keeps the member's other settings while host and port change; indexOf finds the
        // old entry through equals.
        ConnectOptions edited = member.copy();
        edited.host = parsed.getHost();
        edited.port = parsed.getPort();
        this.editor.servers.set(this.editor.servers.indexOf(member), edited);
        Collections.sort(this.editor.servers);
        this.editor.membersViewer.refresh(true);
    }
}
