/*
 * A folder node whose children are collection nodes. setChildren stores a private copy of the
 * given list, so later changes to the caller's list don't reach the node. getChildren returns that
 * stored list itself, not a copy.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The folder of the collections of the database that are neither views, nor system collections.
 */
public class CollectionsFolderNode extends GridFsFolderNode {

	private List<CollectionNode> children = new ArrayList<>();

	public CollectionsFolderNode(DatabaseNode database, String name) {
		super(database, name);
	}

	@Override
	public List<CollectionNode> getChildren() {
		return children;
	}

	/** Replaces the children; a new list, so a copy taken earlier keeps the old ones. */
	void setChildren(List<CollectionNode> children) {
		this.children = new ArrayList<>(children);
	}
}
