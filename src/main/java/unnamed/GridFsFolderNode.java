package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of a database (Collections, Views, GridFS Buckets, System). Its children come from
 * the database's collection list, so it counts as refreshed once the database is read.
 */
public abstract class GridFsFolderNode extends DatabaseChildNode {

	protected GridFsFolderNode(DatabaseNode database, String name) {
		super(database, database, name);
	}

	public DatabaseNode getDatabase() {
		return database;
	}

	public boolean isRefreshed() {
		return database.isLoaded();
	}

	public abstract List<? extends BucketFileNode> getChildren();

	public int getNumberOfChildren() {
		return getChildren().size();
	}

	@Override
	public List<? extends ConnectionTreeItem> getChildNodes() {
		return new ArrayList<>(getChildren());
	}

	@Override
	public boolean mayHaveChildren() {
		return !isRefreshed() || getNumberOfChildren() > 0;
	}

	@Override
	public void refresh() {
		database.refresh();
	}

	@Override
	void expanded() {
		database.expanded();
	}

	@Override
	public String getLabel() {
		return isRefreshed() ? name + " (" + getNumberOfChildren() + ")" : name;
	}
}
