/*
 * Holds a database's users keyed by user name, a list of its roles, and two flags saying whether
 * built-in roles and privileges are shown. Users are added one at a time. A later user with the
 * same name replaces the earlier one in place. Roles are exposed as the live list, which callers
 * fill directly.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The users of a database with their roles (usersInfo), and the roles of the database
 * (rolesInfo, with the built-in roles and privileges as the flags ask).
 */
public class CollectionInfo {

	/**
	 * LinkedHashMap keeps users in the order they were first added, even when one is replaced.
	 */
	protected final Map<String, FunctionLoadResult> users = new LinkedHashMap<>();

	protected final ArrayList<RoleInfo> roles = new ArrayList<>();

	protected boolean showBuiltinRoles = true;

	protected boolean showPrivileges = true;

	/** The user's roles; null for a user not read. */
	public FunctionLoadResult getUserRoles(String user) {
		return users.get(user);
	}

	public void addUser(FunctionLoadResult user) {
		users.put(user.getUser(), user);
	}

	public Collection<FunctionLoadResult> getUsers() {
		return users.values();
	}

	public ArrayList<RoleInfo> getRoles() {
		return roles;
	}

	/** The role of the given name read last, or null. */
	public RoleInfo findRole(String name, String database) {
		// Returns the first role in list order that equals a RoleItem built from the name and
		// database, or null when none matches.
		return roles.stream().filter(r -> new RoleItem(name, database).equals(r)).findFirst().orElse(null);
	}
}
