/*
 * Reacts to a widget selection by calling the panel's resetView, the same call
 * RefreshSelectionListener3 and ZoomOut make.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ZoomResetSelectionListener extends SelectionAdapter {
    final TreeContextMenu panel;
    
    ZoomResetSelectionListener(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.resetView();
    }
}
