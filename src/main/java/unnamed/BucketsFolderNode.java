/*
 * Holds the bucket nodes of one GridFsFolderNode in a list that is replaced whole on each update.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The folder of the GridFS buckets of the database: each pair of <name>.files and <name>.chunks collections.
 */
public class BucketsFolderNode extends GridFsFolderNode {

	private List<BucketNode> children = new ArrayList<>();

	public BucketsFolderNode(DatabaseNode database, String name) {
		super(database, name);
	}

	@Override
	public List<BucketNode> getChildren() {
		// Returns the current list itself, so a caller holding it keeps the old nodes once
		// setChildren swaps in a new list.
		return children;
	}

	/** Replaces the children; a new list, so a copy taken earlier keeps the old ones. */
	void setChildren(List<BucketNode> children) {
		this.children = new ArrayList<>(children);
	}
}
