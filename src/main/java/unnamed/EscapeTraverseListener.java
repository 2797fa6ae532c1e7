/*
 * Intercepts Escape on the dialog shell. While the filter holds user text, it clears the filter
 * and cancels the traversal; otherwise the event is left untouched.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class EscapeTraverseListener implements TraverseListener {

    final ConnectionManagerDialog dialog;

    EscapeTraverseListener(ConnectionManagerDialog connectionManagerDialog) {
        this.dialog = connectionManagerDialog;
    }

    @Override
    public void keyTraversed(TraverseEvent e) {
        if (e.character != SWT.ESC)
            return;

        // Escape clears an active filter instead of closing the dialog.
        if (dialog.filterText.getForeground().equals(dialog.normalTextColor)) {
            dialog.filterText.setFocus();
            // Clearing the text fires the filter's modify listener.
            dialog.filterText.setText("");
            dialog.table.setFocus();
            // Cancelling the traversal stops Escape from reaching the dialog's default handling.
            e.doit = false;
            return;
        }
    }
}
