/*
 * Reacts to a widget selection by calling openSelectedCollection on the panel itself rather than
 * its handler; the event is unused.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveSelectionListener extends SelectionAdapter {
    final TreeContextMenu panel;
    
    SaveSelectionListener(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.openSelectedCollection();
    }
}
