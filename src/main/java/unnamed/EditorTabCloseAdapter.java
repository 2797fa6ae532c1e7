/*
 * Vetoes closing a CTabFolder tab when its control is a CloseGuard whose canClose returns false.
 * Any other tab closes normally.
 */
package unnamed;

import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;

/** Asks a closing tab's content, when it is a {@link CloseGuard}, whether the tab may close. */
public class EditorTabCloseAdapter extends CTabFolder2Adapter {

    @Override
    public void close(CTabFolderEvent event) {
        CTabItem item = (CTabItem) event.item;
        if (item.getControl() instanceof CloseGuard && !((CloseGuard) item.getControl()).canClose()) {
            // Clearing doit makes the folder keep the tab open.
            event.doit = false;
        }
    }
}
