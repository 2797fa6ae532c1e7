/*
 * Reacts to a widget selection by calling editSelectedView on the panel itself rather than its
 * handler; the event is unused.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FitPageSelectionListener extends SelectionAdapter {
    final TreeContextMenu panel;
    
    FitPageSelectionListener(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.editSelectedView();
    }
}
