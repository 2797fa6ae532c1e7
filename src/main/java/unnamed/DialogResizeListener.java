/*
 * Sets the dialog's sized flag to true on every event handed to it; nothing here clears the flag,
 * so one event is enough.
 */
package unnamed;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Records that the user resized the dialog, so fitShellToContent keeps the larger size.
 */
class DialogResizeListener implements Listener {
    final BaseDialog dialog;

    DialogResizeListener(BaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleEvent(Event event) {
        this.dialog.sized = true;
    }
}
