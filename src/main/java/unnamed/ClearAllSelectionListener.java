package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearAllSelectionListener extends SelectionAdapter {
    final TreeContextMenu panel;
    
    ClearAllSelectionListener(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        // Delegates to the handler's clearSelectedCollections. No check runs here before the call.
        this.panel.handler.clearSelectedCollections();
    }
}
