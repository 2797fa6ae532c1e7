/*
 * Handles the Revoke Roles menu item by revoking the roles selected in the browser that its menu
 * listener belongs to.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RevokeSelectionListener extends SelectionAdapter {
	final RevokeMenuListener owner;

	RevokeSelectionListener(RevokeMenuListener owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.browser.revokeSelectedRoles();
	}

}
