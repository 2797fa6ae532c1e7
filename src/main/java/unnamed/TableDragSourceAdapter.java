/*
 * Supplies drag data for the connection table: the id of the single selected connection, as text,
 * which TableDropAdapter parses back into a UUID.
 */
package unnamed;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

class TableDragSourceAdapter extends DragSourceAdapter {

    final ConnectionManagerDialog dialog;

    TableDragSourceAdapter(ConnectionManagerDialog dialog) {
        this.dialog = dialog;
    }

    public void dragSetData(DragSourceEvent event) {
        IStructuredSelection selection = (IStructuredSelection) this.dialog.viewer.getSelection();

        // With zero or several rows selected, or a non-text data type, event.data stays unset.
        if (selection.size() != 1)
            return;

        ConnectionInfo item = (ConnectionInfo) selection.getFirstElement();
        if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
            event.data = item.getId().toString();
        }
    }
}
