package unnamed;

import java.util.UUID;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.pmw.tinylog.Logger;

/**
 * Handles drops from the table's own drag source by passing the dragged id and the target
 * connection to moveConnection.
 */
class TableDropAdapter extends ViewerDropAdapter {

    private ConnectionInfo dropTarget = null;
    private int dropLocation = -1;
    final ConnectionManagerDialog dialog;

    TableDropAdapter(ConnectionManagerDialog dialog, Viewer viewer) {
        super(viewer);
        this.dialog = dialog;
    }

    /**
     * Overridden for storing the drop target separately from the super-class
     * functionality.
     */
    @Override
    public void drop(DropTargetEvent event) {
        // Target and location are recorded before super.drop, because super.drop calls
        // performDrop, which reads them.
        Object target = this.determineTarget(event);

        if (target != null && target instanceof ConnectionInfo) {
            this.dropLocation = this.determineLocation(event);
            this.dropTarget = (ConnectionInfo) target;
        }

        super.drop(event);
    }

    @Override
    public boolean performDrop(Object data) {
        // Rejects drops with no recorded target, or with data that is missing or not a String.
        if (this.dropTarget == null || data == null || !(data instanceof String))
            return false;

        // Drops that are not on or next to an item are ignored.
        if (this.dropLocation == ViewerDropAdapter.LOCATION_NONE)
            return false;

        UUID id;
        try {
            // Data that is not a valid UUID is logged and the drop is refused.
            id = UUID.fromString(data.toString());
        } catch (IllegalArgumentException iaex) {
            Logger.error(iaex); 
            return false;
        }

        // The final argument is true for drops on or after the target, and false for drops before
        // it.
        this.dialog.connectionActions.moveConnection(this.dropTarget, id, this.dropLocation == ViewerDropAdapter.LOCATION_AFTER || this.dropLocation == ViewerDropAdapter.LOCATION_ON);

        return true;
    }

    @Override
    public boolean validateDrop(Object target, int operation, TransferData transferType) {
        // Accepts any non-null target. performDrop applies the stricter checks.
        if (target == null)
            return false;

        return true;
    }
}
