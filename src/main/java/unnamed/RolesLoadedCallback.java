/*
 * Success hook for the role chooser's read of one database, delivered after the read ends.
 */
package unnamed;

import com.google.common.base.Function;

/** The roles of a database arrived for the role chooser: kept for the database and shown if it is still chosen. */
class RolesLoadedCallback implements Function {
	final RoleChooserDialog dialog;
	final String database;

	RolesLoadedCallback(RoleChooserDialog dialog, String database) {
		this.dialog = dialog;
		this.database = database;
	}

	@Override
	public Object apply(Object roles) {
		if (dialog.roleTable == null || dialog.roleTable.isDisposed()) {
			return null;
		}
		// The result is kept under this database even when another one is now chosen; showRoles
		// runs only when the combo still names this database.
		dialog.rolesByDatabase.put(database, roles);
		if (database.equals(dialog.databaseCombo.getText())) {
			dialog.showRoles(database);
		}
		return null;
	}
}
