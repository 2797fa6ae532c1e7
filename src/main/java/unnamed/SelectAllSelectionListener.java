package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectAllSelectionListener extends SelectionAdapter {
    final TreeContextMenu panel;
    
    SelectAllSelectionListener(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        // Delegates to the handler's dropSelectedCollections. No check runs here before the call.
        this.panel.handler.dropSelectedCollections();
    }
}
