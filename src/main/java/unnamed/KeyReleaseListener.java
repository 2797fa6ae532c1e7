/*
 * Key handler for the view's stage tree. A bare Delete asks to delete the selected stage, other
 * keys go to the view's shortcut handling, and focus always returns to the tree afterwards.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class KeyReleaseListener extends KeyAdapter {

    final AggregationComposite view;

    KeyReleaseListener(AggregationComposite view) {
        this.view = view;
    }

    @Override
    public void keyReleased(KeyEvent e) {

        // Delete counts here only when none of MOD1 to MOD4 is held, so Shift+Delete, for example,
        // goes to the shortcut handler instead.
        if (e.keyCode == SWT.DEL && (e.stateMask & SWT.MOD1) == 0 && (e.stateMask & SWT.MOD2) == 0
                && (e.stateMask & SWT.MOD3) == 0 && (e.stateMask & SWT.MOD4) == 0) {
            e.doit = false;
            PipelineStage selection = view.getSelectedStage();
            if (selection != null) {
                view.confirmDeleteStage(selection);
            }
        } else {
            view.handleKeyShortcut(e, view.getSelectedStage());
        }
        view.stageTree.getTree().setFocus();
    }
}
