/*
 * Reacts to a widget selection by calling the panel's resetView, the same call ZoomOut and
 * ZoomReset listeners make.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener3 extends SelectionAdapter {
    final TreeContextMenu panel;
    
    RefreshSelectionListener3(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.resetView();
    }
}
