/*
 * Reacts to a widget selection by calling the panel's export, as ExportAllSelectionListener also
 * does; the event is ignored.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportSelectionListener2 extends SelectionAdapter {
    final TreeContextMenu panel;
    
    ExportSelectionListener2(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.export();
    }
}
