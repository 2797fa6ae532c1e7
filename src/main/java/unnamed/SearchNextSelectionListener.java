/*
 * Reacts to a widget selection by calling the panel's importSelected, as SearchSelectionListener
 * also does; the event is ignored.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SearchNextSelectionListener extends SelectionAdapter {
    final TreeContextMenu panel;
    
    SearchNextSelectionListener(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.importSelected();
    }
}
