/*
 * Keeps the top tree node of one connection: its database nodes and a members folder. load first
 * shows the names the connection already has, then calls refresh. refresh reads names and servers
 * on a background task and hands them to setDatabaseNames on the UI thread. setDatabaseNames
 * reuses nodes by name, sorts them, invalidates dropped ones and refreshes loaded ones. The base
 * class's loading and again flags make overlapping refreshes run one after another.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * The root node of a connection: its databases and, for a replica set, a folder of its members.
 * Its colour is the connection's own, kept with the connection's settings.
 */
public class ConnectionNode extends ConnectionTreeItem {

	private final BaseTreeMenu tree;

	/**
	 * Replaced as a whole by setDatabaseNames, so a list taken earlier from getDatabases keeps the
	 * older nodes.
	 */
	private List<DatabaseNode> databases = new ArrayList<>();

	private final FolderNode membersFolder;

	public ConnectionNode(DatabaseConnection connection, BaseTreeMenu tree) {
		super(null, connection, connection.getConnectionName());
		this.tree = tree;
		this.membersFolder = new FolderNode(this, "Replica Set Members");
	}

	@Override
	BaseTreeMenu getTree() {
		return tree;
	}

	public List<DatabaseNode> getDatabases() {
		return databases;
	}

	/**
	 * Linear search by exact, case-sensitive name; null when no node has it.
	 */
	public DatabaseNode findDatabase(String databaseName) {
		for (DatabaseNode database : databases) {
			if (database.getName().equals(databaseName)) {
				return database;
			}
		}
		return null;
	}

	public FolderNode getMembersFolder() {
		return membersFolder;
	}

	@Override
	public Color getColor() {
		Color color = super.getColor();
		if (color != null) {
			return color;
		}
		// Without a colour set on the node, the connection's stored colour is used; null when the
		// connection has no info.
		return connection.getInfo() == null ? null : connection.getInfo().getColorStore().getColor();
	}

	/** The colour belongs to the connection's settings, so the tabs of the connection take it too. */
	@Override
	public void setColor(Color color) {
		if (connection.getInfo() != null) {
			connection.getInfo().getColorStore().setColor(color);
		} else {
			super.setColor(color);
		}
	}

	@Override
	public List<? extends ConnectionTreeItem> getChildNodes() {
		List<ConnectionTreeItem> children = new ArrayList<>(databases);
		// The members folder comes after the databases, and only once it holds members.
		if (!membersFolder.getChildNodes().isEmpty()) {
			children.add(membersFolder);
		}
		return children;
	}

	@Override
	public boolean mayHaveChildren() {
		return true;
	}

	/** Shows the database names the connection holds now, then reads them again. */
	void load() {
		setDatabaseNames(connection.getDatabaseNames());
		refresh();
	}

	/**
	 * Reads the database names (and the replica set members) again in the background; databases
	 * already shown keep their nodes.
	 */
	@Override
	public void refresh() {
		// Without a provider or a live connection nothing is read, and the flags stay as they are.
		if (connection.getProvider() == null || !connection.isConnected()) {
			return;
		}
		// A refresh asked for during a running one is remembered and runs once the result is
		// shown.
		if (loading) {
			again = true;
			return;
		}
		loading = true;
		// Display.getCurrent is null off the UI thread, so refresh must be called there for the
		// result to be posted back.
		Display display = Display.getCurrent();
		BackgroundTaskRunner.runAsync(() -> {
			try {
				connection.getProvider().isConnected(connection, false);
				// Copies made on the background thread, so the UI thread works on fixed lists.
				List<String> names = new ArrayList<>(connection.getDatabaseNames());
				List<ConnectOptions> servers = new ArrayList<>(connection.getServers());
				display.asyncExec(() -> {
					loading = false;
					membersFolder.setMembers(servers);
					setDatabaseNames(names);
					if (again) {
						again = false;
						refresh();
					}
				});
			} catch (ConnectionException2 e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
		}, (java.util.function.Consumer<String>) error -> display.asyncExec(() -> {
			loading = false;
			again = false;
			tree.showError("Refresh " + name, error);
		}));
	}

	void setDatabaseNames(List<String> names) {
		List<DatabaseNode> result = new ArrayList<>();
		for (String databaseName : names) {
			// An existing node of the same name is kept, so its children already read survive the
			// refresh.
			DatabaseNode database = findDatabase(databaseName);
			result.add(database != null ? database : new DatabaseNode(this, databaseName));
		}
		// Case-insensitive order, e.g. admin, Books, config.
		result.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
		// Nodes whose names are no longer listed are invalidated.
		for (DatabaseNode old : databases) {
			if (!result.contains(old)) {
				old.invalidate();
			}
		}
		databases = result;
		tree.update(this, true);
		for (DatabaseNode database : databases) {
			// Only databases already read are refreshed; the others are read when first expanded.
			if (database.isLoaded()) {
				database.refresh();
			}
		}
	}

	@Override
	public String getLabel() {
		// Adds the server name in brackets when it is known and differs from the node name, e.g.
		// local with server host1 shows "local [host1]".
		return connection.getServerName() == null || connection.getServerName().equals(name) ? name
				: name + " [" + connection.getServerName() + "]";
	}
}
