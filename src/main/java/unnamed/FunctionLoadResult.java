package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A user of a database as usersInfo gives it: the name, the database it is defined in and the
 * roles it holds.
 */
public class FunctionLoadResult {

	protected final String user;

	protected final String database;

	protected final List<RoleInfo> items = new ArrayList<>();

	public FunctionLoadResult(String user, String database) {
		this.user = user;
		this.database = database;
	}

	public String getUser() {
		return user;
	}

	public String getDatabase() {
		return database;
	}

	/** The roles the user holds. */
	public List<RoleInfo> getItems() {
		return items;
	}
}
