/*
 * Forwards the menu item's selection to TreeContextMenu.activateSelected without looking at the
 * event.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The tree menu's "Modify Index (activating a changeable index modifies it)".
 */
class ModifyIndexListener extends SelectionAdapter {
    final TreeContextMenu panel;

    ModifyIndexListener(final TreeContextMenu panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.activateSelected();
    }
}
