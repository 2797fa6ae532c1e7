/*
 * Cancels keyboard traversals with detail 4 while the owning dialog's traverseBlocked flag is set,
 * unless the MOD1 modifier is held. The flag is read through a supplier, so either dialog type can
 * own the listener and a change takes effect on the next key press.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class DialogTraverseListener implements TraverseListener {
    final java.util.function.BooleanSupplier traverseBlocked;

    DialogTraverseListener(final PersistentWizardDialog dialog) {
        this.traverseBlocked = () -> dialog.traverseBlocked;
    }

    DialogTraverseListener(final BaseDialog dialog) {
        this.traverseBlocked = () -> dialog.traverseBlocked;
    }
    
    @Override
    public void keyTraversed(final TraverseEvent traverseEvent) {
        if (this.traverseBlocked.getAsBoolean() && 4 == traverseEvent.detail && (SWT.MOD1 & traverseEvent.stateMask) == 0) {
            traverseEvent.doit = false;
        }
    }
}
