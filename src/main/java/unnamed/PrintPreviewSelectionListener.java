package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PrintPreviewSelectionListener extends SelectionAdapter {
    final TreeContextMenu panel;
    
    PrintPreviewSelectionListener(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        // Opens the aggregation editor on the current selection via the panel. Event data is unused.
        this.panel.openSelectedAggregation();
    }
}
