/*
 * Updates an existing role: run builds an updateRole command named after the role, lets
 * RoleManager.appendRoleDetails add the role's definition, and runs the command on the role's own
 * database.
 */
package unnamed;

import com.mongodb.BasicDBObject;
import com.mongodb.CommandResult;
import com.mongodb.DB;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.ReadPreference;

class UpdateRoleTask extends DatabaseCommandTask {

	final DatabaseConnection connection;
	final RoleInfo role;
	final RoleManager owner;

	UpdateRoleTask(RoleManager owner, DatabaseConnection connection, RoleInfo role) {
		super();
		this.owner = owner;
		this.connection = connection;
		this.role = role;
	}

	@Override
	public void run() {
		DB db = ((MongoClient) connection.getClient()).getDB(role.getDatabase());
		DBObject json = new BasicDBObject();
		json.put("updateRole", role.getName());
		RoleManager.appendRoleDetails(json, role);
		// Primary read preference sends the command to the primary.
		CommandResult result = db.command(json, ReadPreference.primary());
		// A failed command turns into an IllegalArgumentException carrying the server's error
		// message, and that is how the failure leaves run.
		if (!result.ok()) {
			throw new IllegalArgumentException(result.getErrorMessage());
		}
	}
}
