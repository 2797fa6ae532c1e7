/*
 * Key listener that runs the owning view's action when Return or keypad Enter is pressed, first
 * setting doit to false so the key's default handling is cancelled.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class EnterKeyListener extends KeyAdapter {

    final MultipleMatchesView owner;

    EnterKeyListener(final MultipleMatchesView owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(final KeyEvent ev) {
        if (ev.keyCode == SWT.CR || ev.keyCode == SWT.KEYPAD_CR) {
            ev.doit = false;
            owner.runAction();
        }
    }
}
