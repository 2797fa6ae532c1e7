/*
 * Reacts to a widget selection by calling the panel's export, as ExportSelectionListener2 also
 * does; the event is ignored.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportAllSelectionListener extends SelectionAdapter {
    final TreeContextMenu panel;
    
    ExportAllSelectionListener(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.export();
    }
}
