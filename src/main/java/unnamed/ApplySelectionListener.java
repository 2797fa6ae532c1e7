/*
 * Reacts to a widget selection by asking the panel's handler to open the server charts; the
 * selection event itself is not read.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplySelectionListener extends SelectionAdapter {
    final TreeContextMenu panel;
    
    ApplySelectionListener(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.handler.openServerCharts();
    }
}
