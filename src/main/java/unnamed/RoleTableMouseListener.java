/*
 * Confirms the role chooser on any double-click in the role table, as if OK had been pressed.
 */
package unnamed;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class RoleTableMouseListener extends MouseAdapter {
	final RoleChooserDialog owner;

	RoleTableMouseListener(RoleChooserDialog owner) {
		this.owner = owner;
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		owner.okPressed();
		return;
	}

}
