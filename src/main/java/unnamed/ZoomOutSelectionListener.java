/*
 * Reacts to a widget selection by calling the panel's resetView, the same call
 * RefreshSelectionListener3 and ZoomReset make.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ZoomOutSelectionListener extends SelectionAdapter {
    final TreeContextMenu panel;
    
    ZoomOutSelectionListener(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.resetView();
    }
}
