/*
 * Removes the members selected in the ConnectionDialog's member viewer from the dialog's servers
 * list, then redraws the viewer; an empty selection does nothing.
 */
package unnamed;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the selected members from the list.
 */
class RemoveMemberListener extends SelectionAdapter {
    final ConnectionDialog editor;

    RemoveMemberListener(ConnectionDialog editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        IStructuredSelection selection = (IStructuredSelection) this.editor.membersViewer.getSelection();
        if (selection.isEmpty()) {
            return;
        }
        // The backing list changes first so that the refresh drops the removed rows; refresh(true)
        // also updates the labels of the rows that stay.
        this.editor.servers.removeAll(selection.toList());
        this.editor.membersViewer.refresh(true);
    }
}
