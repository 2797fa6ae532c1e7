package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloseSelectionListener extends SelectionAdapter {
    final TreeContextMenu panel;
    
    CloseSelectionListener(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        // Selection calls openSelectedBucket on the panel. Event details are ignored.
        this.panel.openSelectedBucket();
    }
}
