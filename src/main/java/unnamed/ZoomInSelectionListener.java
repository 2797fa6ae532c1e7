/*
 * Reacts to a widget selection by calling the panel's own zoomIn method, not its handler; the
 * event is unread.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ZoomInSelectionListener extends SelectionAdapter {
    final TreeContextMenu panel;
    
    ZoomInSelectionListener(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.zoomIn();
    }
}
