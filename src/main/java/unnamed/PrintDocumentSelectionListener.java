/*
 * Keeps the panel passed to its constructor so that a widget selection can trigger the panel's
 * shell-opening action, leaving the event unread.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PrintDocumentSelectionListener extends SelectionAdapter {
    final TreeContextMenu panel;
    
    PrintDocumentSelectionListener(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        // Calls openSelectedShell, shared with PrintSelectionListener and
        // PrintAllSelectionListener.
        this.panel.openSelectedShell();
    }
}
