/*
 * Failure hook that the role chooser gives to a role read for one database; errors is taken as a
 * list of strings and shown one per line under the database's name.
 */
package unnamed;

import java.util.List;

import com.google.common.base.Function;

/** Reading the roles of a database for the role chooser failed: the errors are shown. */
class RolesLoadErrorCallback implements Function {
	final RoleChooserDialog dialog;
	final String database;

	RolesLoadErrorCallback(RoleChooserDialog dialog, String database) {
		this.dialog = dialog;
		this.database = database;
	}

	@Override
	public Object apply(Object errors) {
		// The dialog may close before the background read ends; a null or disposed table means
		// there is nowhere to show the message, so the errors are dropped.
		if (dialog.roleTable != null && !dialog.roleTable.isDisposed()) {
			Dialogs.openError(dialog.getShell(), "Choose Role(s)",
					"The roles of " + database + " could not be read:\n" + String.join("\n", (List<String>) errors));
		}
		return null;
	}
}
