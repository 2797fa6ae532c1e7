package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BookmarkSelectionListener extends SelectionAdapter {
    final TreeContextMenu panel;
    
    BookmarkSelectionListener(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        // Delegates to the handler's dropSelectedIndex. No check runs here before the call.
        this.panel.handler.dropSelectedIndex();
    }
}
