/*
 * Keeps the panel passed to its constructor so that a widget selection can trigger the panel's
 * shell-opening action, leaving the event unread.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PrintSelectionListener extends SelectionAdapter {
    final TreeContextMenu panel;
    
    PrintSelectionListener(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        // Calls openSelectedShell, shared with PrintAllSelectionListener and
        // PrintDocumentSelectionListener.
        this.panel.openSelectedShell();
    }
}
