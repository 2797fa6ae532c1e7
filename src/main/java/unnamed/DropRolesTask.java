/*
 * Drops a list of roles in order. For each role, run sends a dropRole command to the primary of
 * that role's database, stores the role in current[0] before the command, and adds it to dropped
 * once the command succeeds. The first failing command throws and stops the loop, so dropped holds
 * only the roles removed up to that point.
 */
package unnamed;

import com.mongodb.BasicDBObject;
import com.mongodb.CommandResult;
import com.mongodb.DB;
import com.mongodb.MongoClient;
import com.mongodb.ReadPreference;

import java.util.List;

class DropRolesTask extends DatabaseCommandTask {

	final DatabaseConnection connection;
	final List roles;
	/**
	 * Used as a one-slot out-parameter that run writes to, so the caller must pass an array with
	 * at least one element.
	 */
	final RoleInfo[] current;
	final List dropped;
	final RoleManager owner;

	DropRolesTask(
			RoleManager owner,
			DatabaseConnection connection,
			List roles,
			RoleInfo[] current,
			List dropped) {
		super();
		this.owner = owner;
		this.connection = connection;
		this.roles = roles;
		this.current = current;
		this.dropped = dropped;
	}

	@Override
	public void run() {
		MongoClient client = (MongoClient) connection.getClient();
		for (RoleInfo role : (List<RoleInfo>) roles) {
			DB db = client.getDB(role.getDatabase());
			// Remember the role in progress so a failure can be reported against it
			current[0] = role;
			BasicDBObject json = new BasicDBObject();
			json.put("dropRole", role.getName());
			// Roles may belong to different databases, so the database is resolved anew for each
			// role.
			CommandResult result = db.command(json, ReadPreference.primary());
			if (!result.ok()) {
				throw new IllegalArgumentException(result.getErrorMessage());
			}
			dropped.add(role);
		}
	}
}
