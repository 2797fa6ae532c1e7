/*
 * Confirms the role chooser when Return or keypad Enter is pressed in the role table, adding the
 * selected rows to the result.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class RoleTableKeyListener extends KeyAdapter {
	final RoleChooserDialog owner;

	RoleTableKeyListener(RoleChooserDialog owner) {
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
