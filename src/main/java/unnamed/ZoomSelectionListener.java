package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ZoomSelectionListener extends SelectionAdapter {
    final TreeContextMenu panel;
    
    ZoomSelectionListener(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        // Calls openSelectedMapReduce on the panel. The event's fields are never read.
        this.panel.openSelectedMapReduce();
    }
}
