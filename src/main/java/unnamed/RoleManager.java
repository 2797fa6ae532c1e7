/*
 * Each public method builds a pair of a background task and a callback and joins them through run,
 * which hands the task to BackgroundTaskRunner.runAsync and, once it ends, adds any error to the
 * callback's errors before running the callback. Static helpers turn usersInfo and rolesInfo
 * replies into user and RoleInfo objects held in a CollectionInfo, and turn role lists back into
 * {role, db} arrays for commands. Loaders clear the info's list before filling it, so each load
 * replaces the last.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import com.google.common.base.Function;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.CommandResult;
import com.mongodb.DB;
import com.mongodb.DBObject;
import com.mongodb.ReadPreference;

/**
 * Reads and changes a server's users and roles for the users and roles screens: each job runs a
 * {@link DatabaseCommandTask} in the background, then its {@link CallbackTask} on the UI thread with
 * the errors it met.
 */
public class RoleManager {

	/** Runs the task, then the callback with the task's failure, if any, in its errors. */
	protected void run(DatabaseCommandTask task, CallbackTask callback) {
		// The continuation gets one error string or null; the callback always runs, with nothing
		// added to its errors when the task reported no error.
		BackgroundTaskRunner.runAsync(task, (java.util.function.Function<String, ?>) error -> {
			if (error != null) {
				callback.errors.add(error);
			}
			callback.run();
			return null;
		});
	}

	/** Reads the users of the database with their roles into info. */
	public void loadUsers(DatabaseConnection connection, String database, CollectionInfo info, Function onLoaded,
			Function onError) {
		// The same info goes to the task, which fills it, and to the callback, so what the task
		// writes is what the callback sees.
		run(new CollectionActionTask(this, connection, database, info),
				new CollectionCallbackTask(this, onLoaded, info, onError));
	}

	/** Reads the roles of the database, built-in ones included, with their privileges into info. */
	public void loadRoles(DatabaseConnection connection, String database, CollectionInfo info, Function onLoaded,
			Function onError) {
		run(new IndexActionTask(this, connection, database, info),
				new CollectionCallbackTask(this, onLoaded, info, onError));
	}

	/**
	 * The roles of the database as a list of RoleInfo: built-in ones and privileges as the flags
	 * say. The failure function gets the errors.
	 */
	public void openWithFlags(DatabaseConnection connection, String database, boolean showBuiltinRoles,
			boolean showPrivileges, Function onLoaded, Function onError) {
		// A fresh CollectionInfo per call carries the two flags to the rolesInfo command; only its
		// role list goes to the callback, so the caller gets roles without the wrapper.
		CollectionInfo info = new CollectionInfo();
		info.showBuiltinRoles = showBuiltinRoles;
		info.showPrivileges = showPrivileges;
		run(new IndexActionTask(this, connection, database, info),
				new RoleListFunctionTask(this, onLoaded, info.getRoles(), onError));
	}

	/** Reads the users (usersInfo) of the database into info. */
	static void applyCollectionAction(RoleManager owner, DB db, CollectionInfo info) {
		// usersInfo: 1 asks for every user of the database the handle is on, sent to the primary.
		// A reply that is not ok throws before info is touched, so the previous users stay in
		// place.
		CommandResult result = db.command(new BasicDBObject("usersInfo", 1), ReadPreference.primary());
		if (!result.ok()) {
			throw new IllegalArgumentException(result.getErrorMessage());
		}
		// Cleared here rather than in parseUsersInfo, so parseUsersInfo on its own only appends.
		info.users.clear();
		parseUsersInfo(result, db.getName(), info);
	}

	/** Reads the roles (rolesInfo) of the database into info, as its flags ask. */
	static void applyIndexAction(RoleManager owner, DB db, CollectionInfo info) {
		BasicDBObject command = new BasicDBObject("rolesInfo", 1);
		// The flags are sent as given; when the reply carries no privileges list, the instanceof
		// check below leaves the role's list empty.
		command.put("showBuiltinRoles", info.showBuiltinRoles);
		command.put("showPrivileges", info.showPrivileges);
		CommandResult result = db.command(command, ReadPreference.primary());
		if (!result.ok()) {
			throw new IllegalArgumentException(result.getErrorMessage());
		}
		info.getRoles().clear();
		for (Object o : (List<?>) result.get("roles")) {
			DBObject doc = (DBObject) o;
			RoleInfo role = new RoleInfo((String) doc.get("role"), (String) doc.get("db"));
			// A missing or non-Boolean isBuiltin gives false.
			role.setBuiltin(Boolean.TRUE.equals(doc.get("isBuiltin")));
			if (doc.get("privileges") instanceof List) {
				for (Object p : (List<?>) doc.get("privileges")) {
					role.getPrivileges().add((DBObject) p);
				}
			}
			// Inherited roles without a db are taken to be of the database being read.
			role.setRoles(parseRoles(doc.get("roles"), db.getName()));
			info.getRoles().add(role);
		}
	}

	/** Takes the users of a usersInfo reply into info; a user or role without a database is of the given one. */
	public static void parseUsersInfo(CommandResult result, String database, CollectionInfo info) {
		Object users = result.get("users");
		// A reply without a users list, or with something else there, adds nothing and leaves info
		// as it was.
		if (!(users instanceof List)) {
			return;
		}
		for (Object o : (List<?>) users) {
			DBObject doc = (DBObject) o;
			// e.g. {user: "app", roles: ["read"]} read from "shop" gives user app in shop with
			// role read@shop, since the fallback database is passed on to parseRoles.
			String db = doc.get("db") != null ? (String) doc.get("db") : database;
			FunctionLoadResult user = new FunctionLoadResult((String) doc.get("user"), db);
			user.getItems().addAll(parseRoles(doc.get("roles"), db));
			info.addUser(user);
		}
	}

	/** The {role, db} documents (or names) of a list as roles. */
	static List<RoleInfo> parseRoles(Object list, String database) {
		List<RoleInfo> roles = new ArrayList<>();
		if (list instanceof List) {
			for (Object o : (List<?>) list) {
				// A document gives its role and db, with db falling back to the given database;
				// any other entry is taken as a bare name through String.valueOf, e.g. "readWrite"
				// in "shop" becomes readWrite@shop. Anything but a list gives an empty result.
				if (o instanceof DBObject) {
					DBObject role = (DBObject) o;
					roles.add(new RoleInfo((String) role.get("role"),
							role.get("db") != null ? (String) role.get("db") : database));
				} else {
					roles.add(new RoleInfo(String.valueOf(o), database));
				}
			}
		}
		return roles;
	}

	/** The roles as createUser, grantRolesToUser and createRole take them: {role, db}. */
	static BasicDBList toRoleList(List<? extends RoleItem> roles) {
		BasicDBList list = new BasicDBList();
		for (RoleItem role : roles) {
			// e.g. read@shop becomes {role: "read", db: "shop"}, in list order.
			list.add(new BasicDBObject("role", role.getName()).append("db", role.getDatabase()));
		}
		return list;
	}

	/** Adds the role's privileges and inherited roles to a createRole or updateRole command. */
	static void appendRoleDetails(DBObject json, RoleInfo role) {
		BasicDBList privileges = new BasicDBList();
		// A new BasicDBList holds the privileges for the command; the privilege documents
		// themselves are the role's own.
		privileges.addAll(role.getPrivileges());
		json.put("privileges", privileges);
		json.put("roles", toRoleList(role.getRoles()));
	}

	/** Creates the user with the password and the roles. */
	public void createUser(DatabaseConnection connection, String database, String user, String password,
			List<RoleInfo> roles, Consumer onDone, BiConsumer onError) {
		// Every user command runs as a one-command list through runUserCommand; the roles become
		// the items handed to ListCallbackTask.
		DBObject command = new BasicDBObject("createUser", user).append("pwd", password).append("roles", toRoleList(roles));
		runUserCommand(connection, database, command, roles, onDone, onError);
	}

	/** Grants the roles to the user. */
	public void grantRoles(DatabaseConnection connection, String database, String user, List<RoleInfo> roles,
			Consumer onDone, BiConsumer onError) {
		DBObject command = new BasicDBObject("grantRolesToUser", user).append("roles", toRoleList(roles));
		runUserCommand(connection, database, command, roles, onDone, onError);
	}

	/** Revokes the roles from the user. */
	public void revokeRoles(DatabaseConnection connection, String database, String user, List<RoleInfo> roles,
			Consumer onDone, BiConsumer onError) {
		DBObject command = new BasicDBObject("revokeRolesFromUser", user).append("roles", toRoleList(roles));
		runUserCommand(connection, database, command, roles, onDone, onError);
	}

	/** Replaces the user's roles with the given ones (updateUser). */
	public void setRoles(DatabaseConnection connection, String database, String user, List<RoleInfo> roles,
			Consumer onDone, BiConsumer onError) {
		// Unlike grantRolesToUser, updateUser with roles replaces the whole set, so an empty list
		// leaves the user with no roles.
		DBObject command = new BasicDBObject("updateUser", user).append("roles", toRoleList(roles));
		runUserCommand(connection, database, command, roles, onDone, onError);
	}

	/** Drops the users, in order; the first failure stops the rest. */
	public void dropUsers(DatabaseConnection connection, String database, List<String> users, Consumer onDone,
			BiConsumer onError) {
		List<DBObject> commands = new ArrayList<>();
		for (String user : users) {
			commands.add(new BasicDBObject("dropUser", user));
		}
		// One dropUser command per name, in list order; here the user names, not roles, are the
		// callback's items.
		run(new DatabaseCommandTask(connection, database, commands), new ListCallbackTask(this, onDone, users, onError));
	}

	/**
	 * items is a raw List because callers pass either role lists or user names.
	 */
	private void runUserCommand(DatabaseConnection connection, String database, DBObject command, List items,
			Consumer onDone, BiConsumer onError) {
		List<DBObject> commands = new ArrayList<>();
		commands.add(command);
		run(new DatabaseCommandTask(connection, database, commands), new ListCallbackTask(this, onDone, items, onError));
	}

	/** Creates the role (in its database) with its privileges and inherited roles. */
	public void createRole(DatabaseConnection connection, RoleInfo role, Consumer onDone, BiConsumer onError) {
		run(new CreateRoleTask(this, connection, role), new RoleCallbackTask(this, onDone, role, onError));
	}

	/** Replaces the role's privileges and inherited roles. */
	public void updateRole(DatabaseConnection connection, RoleInfo role, Consumer onDone, BiConsumer onError) {
		run(new UpdateRoleTask(this, connection, role), new RoleDispatchTask(this, onDone, role, onError));
	}

	/**
	 * Drops the roles in order; a failure stops the rest and gets the roles dropped before it, the
	 * role that failed and the errors.
	 */
	public void dropRoles(DatabaseConnection connection, List<RoleInfo> roles, Consumer onDone, TriConsumer onError) {
		// current is a one-slot array so the background task can record the role it is working on
		// and the callback can read it afterwards; dropped is filled by the task and read by the
		// callback, both shared by reference.
		RoleInfo[] current = new RoleInfo[1];
		List<RoleInfo> dropped = new ArrayList<>();
		run(new DropRolesTask(this, connection, roles, current, dropped),
				new DroppedRolesCallbackTask(this, onDone, dropped, onError, current));
	}
}
