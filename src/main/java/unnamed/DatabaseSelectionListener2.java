/*
 * Reloads the owning RoleChooserDialog's role table each time the database combo's selection
 * changes, using the newly selected database.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DatabaseSelectionListener2 extends SelectionAdapter {
	final RoleChooserDialog owner;

	DatabaseSelectionListener2(RoleChooserDialog owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.refreshRoles();
	}

}
