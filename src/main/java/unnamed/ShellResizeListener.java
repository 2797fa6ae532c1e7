/*
 * Marks a PersistentWizardDialog as resized on every event it receives, so later sizing keeps the
 * shell's larger current size.
 */
package unnamed;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class ShellResizeListener implements Listener {
    final PersistentWizardDialog dialog;

    ShellResizeListener(final PersistentWizardDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void handleEvent(final Event event) {
        this.dialog.sizeChanged = true;
    }
}
