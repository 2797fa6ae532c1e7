/*
 * A folder node that keeps its ViewNode children in its own list, and returns that list from
 * getChildren.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The folder of the views of the database.
 */
public class ViewsFolderNode extends GridFsFolderNode {

	private List<ViewNode> children = new ArrayList<>();

	public ViewsFolderNode(DatabaseNode database, String name) {
		super(database, name);
	}

	@Override
	public List<ViewNode> getChildren() {
		// The live list is returned, so a caller's changes reach this node until setChildren swaps
		// the list.
		return children;
	}

	/** Replaces the children; a new list, so a copy taken earlier keeps the old ones. */
	void setChildren(List<ViewNode> children) {
		this.children = new ArrayList<>(children);
	}
}
