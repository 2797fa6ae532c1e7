/*
 * Moves focus from the filter to the connection table on MOD1+F, which is Ctrl, or Command on
 * macOS.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class FilterShortcutListener extends KeyAdapter {
    final ConnectionManagerDialog owner;

    FilterShortcutListener(ConnectionManagerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // 102 = f
        if (e.keyCode == 102 && (e.stateMask & SWT.MOD1) > 0) {
            // Setting doit to false keeps the key from also reaching the widget's default
            // handling.
            e.doit = false;
            owner.table.setFocus();
        }
    }
}
