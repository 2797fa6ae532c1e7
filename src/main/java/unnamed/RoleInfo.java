/*
 * Extends the name-and-database identity of RoleItem with the fields a rolesInfo reply fills.
 * Equality still comes from RoleItem, so two RoleInfo objects with the same name and database
 * match whatever their privileges or inherited roles.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import com.mongodb.DBObject;

/**
 * A role with what rolesInfo tells of it: whether it is built in, its privileges ({resource,
 * actions} documents) and the roles it inherits.
 */
public class RoleInfo extends RoleItem {

	protected boolean builtin;

	/**
	 * Starts empty and is filled in place by the readers; setPrivileges puts in the caller's own
	 * list, so later changes to that list show here.
	 */
	protected List<DBObject> privileges = new ArrayList<>();

	/**
	 * Filled from the reply's roles entry, where a role without a db is taken to be of the
	 * database that was read.
	 */
	protected List<RoleInfo> roles = new ArrayList<>();

	public RoleInfo(String name, String database) {
		super(name, database);
	}

	public boolean isBuiltin() {
		return builtin;
	}

	public void setBuiltin(boolean builtin) {
		this.builtin = builtin;
	}

	public List<DBObject> getPrivileges() {
		return privileges;
	}

	public void setPrivileges(List<DBObject> privileges) {
		this.privileges = privileges;
	}

	/** The roles this role inherits. */
	public List<RoleInfo> getRoles() {
		return roles;
	}

	public void setRoles(List<RoleInfo> roles) {
		this.roles = roles;
	}

	/** Built-in roles and the roles defined on the server have their own icons. */
	public String getIconPath() {
		return builtin ? "/t3/utils/fc/connection/16x16/role_builtin.png" : "/t3/utils/fc/connection/16x16/role.png";
	}
}
