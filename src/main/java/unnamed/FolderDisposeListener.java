/*
 * Removes a tab folder from its manager's folder list once the folder is disposed, so later
 * searches, counts and listener attachment skip it; each DecoratedTabFolder adds one of these for
 * itself.
 */
package unnamed;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class FolderDisposeListener implements DisposeListener {
    final EditorTabManager manager;
    final DecoratedTabFolder folder;

    FolderDisposeListener(DecoratedTabFolder folder, EditorTabManager manager) {
        this.folder = folder;
        this.manager = manager;
    }

    @Override
    public void widgetDisposed(DisposeEvent e) {
        manager.folders.remove(folder);
    }
}
