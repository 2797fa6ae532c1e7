/*
 * Confirms the role chooser, as the OK button would, when Return or keypad Enter is pressed in the
 * role name field.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class RoleNameKeyListener extends KeyAdapter {
	final RoleChooserDialog owner;

	RoleNameKeyListener(RoleChooserDialog owner) {
		this.owner = owner;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if ((e.keyCode == SWT.CR) || (e.keyCode == SWT.KEYPAD_CR)) {
			owner.okPressed();
			return;
		}
	}

}
