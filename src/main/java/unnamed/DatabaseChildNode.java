/*
 * Base for tree nodes below a database. It takes its connection from the database node and keeps
 * that node so subclasses can reach it and its name.
 */
package unnamed;

/**
 * A node below a database: a folder, a collection, view, bucket or index.
 */
public abstract class DatabaseChildNode extends ConnectionTreeItem {

	protected final DatabaseNode database;

	protected DatabaseChildNode(ConnectionTreeItem parent, DatabaseNode database, String name) {
		super(parent, database.getConnection(), name);
		this.database = database;
	}

	public DatabaseNode getDatabaseNode() {
		return database;
	}

	public String getDatabaseName() {
		return database.getName();
	}
}
