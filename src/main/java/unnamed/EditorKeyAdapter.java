/*
 * Key listener on the shared DocumentViewer. Delete calls deleteSelectedItems, and Ctrl/Command+A
 * selects everything in the viewer's editor.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Handles the delete and select-all keys for the owning viewer.
 */
class EditorKeyAdapter extends KeyAdapter {

    final DocumentViewer owner;

    EditorKeyAdapter(final DocumentViewer viewer) {
        owner = viewer;
    }

    @Override
    public void keyPressed(final KeyEvent e) {
        // Clearing doit consumes the key, so the native widget does not also act on it.
        if (e.keyCode == SWT.DEL) {
            owner.deleteSelectedItems();
            e.doit = false;
        } else if (e.keyCode == 'a' && (e.stateMask & SWT.MOD1) > 0) {
            owner.editor.selectAll();
            e.doit = false;
        }
    }

}
