/*
 * When the watched control gains focus, this calls the panel's showEmptyMenu, and focus loss keeps
 * FocusAdapter's empty default.
 */
package unnamed;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusGainedListener extends FocusAdapter {
    final TreeContextMenu panel;
    
    FocusGainedListener(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    public void focusGained(final FocusEvent e) {
        this.panel.showEmptyMenu();
    }
}
