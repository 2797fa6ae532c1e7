/*
 * Identity of a role as a name plus database pair. equals and hashCode compare both fields without
 * failing on null, which lets inherited.contains in the role dialog skip a role already listed.
 */
package unnamed;

/**
 * A role as a user holds it or a role names it: its name and the database it is defined in.
 */
public class RoleItem {

	protected final String name;

	protected final String database;

	public RoleItem(String name, String database) {
		this.name = name;
		this.database = database;
	}

	public String getName() {
		return name;
	}

	public String getDatabase() {
		return database;
	}

	@Override
	public boolean equals(Object o) {
		// The instanceof test lets a RoleInfo equal a plain RoleItem with the same name and
		// database; toString gives e.g. "read@admin".
		return o instanceof RoleItem && java.util.Objects.equals(name, ((RoleItem) o).name)
				&& java.util.Objects.equals(database, ((RoleItem) o).database);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(name, database);
	}

	@Override
	public String toString() {
		return name + "@" + database;
	}
}
