/*
 * Handles the close of an undocked tab shell. If a manager is registered for that shell, it
 * disposes its tabs and is unregistered; then the origin manager, unless already disposed, updates
 * its selection.
 */
package unnamed;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Closing an undocked shell closes its tabs and forgets its manager; the manager the tabs came
 * from then refreshes its selection state.
 */
class ShellCloseHandler implements Listener {
    private final EditorTabManager origin;

    ShellCloseHandler(EditorTabManager origin) {
        this.origin = origin;
    }

    @Override
    public void handleEvent(Event event) {
        Shell shell = (Shell) event.widget;
        EditorTabManager manager = EditorTabManager.forShell(shell);
        if (manager != null) {
            manager.disposeAllTabs();
            EditorTabManager.unregister(shell);
        }
        // Checked because the origin manager may already be disposed by the time this shell
        // closes.
        if (!origin.isDisposed())
            origin.selectionChanged();
    }
}
