/*
 * Stores its child nodes in a list that setChildren replaces wholesale.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The folder of the system collections (system.*) of the database.
 */
public class SystemFolderNode extends GridFsFolderNode {

	private List<SystemCollectionNode> children = new ArrayList<>();

	public SystemFolderNode(DatabaseNode database, String name) {
		super(database, name);
	}

	@Override
	public List<SystemCollectionNode> getChildren() {
		// Callers get the stored list itself, so changes they make show up here until the next
		// setChildren.
		return children;
	}

	/** Replaces the children; a new list, so a copy taken earlier keeps the old ones. */
	void setChildren(List<SystemCollectionNode> children) {
		this.children = new ArrayList<>(children);
	}
}
