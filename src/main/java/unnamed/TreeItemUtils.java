/*
 * Depth-first search of tree items, each item checked before its children.
 */
package unnamed;

import org.eclipse.swt.widgets.TreeItem;

/** Searches of tree items. */
public class TreeItemUtils {

	/** The first item, at any depth, whose data is {@code data} (by identity), or null. */
	public static TreeItem findItem(TreeItem[] items, Object data) {
		for (TreeItem item : items) {
			// This is an identity test, so an equal but distinct object is not found, and null
			// finds the first item that has no data.
			if (item.getData() == data) {
				return item;
			}
			TreeItem found = findItem(item.getItems(), data);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
