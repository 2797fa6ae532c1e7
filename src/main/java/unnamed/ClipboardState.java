/*
 * Records the tree nodes of the last copy, one field per kind of node, and derives the paste label
 * from them.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * What the tree's last copy took: a whole database, or collections, views, buckets or system
 * collections of one database.
 */
public class ClipboardState {

	/**
	 * Null when no database was copied.
	 */
	DatabaseNode database;

	List<CollectionNode> collections = new ArrayList<>();

	List<ViewNode> views = new ArrayList<>();

	List<BucketNode> buckets = new ArrayList<>();

	List<SystemCollectionNode> systemCollections = new ArrayList<>();

	public boolean hasDatabase() {
		return database != null;
	}

	public boolean hasCollections() {
		return !collections.isEmpty();
	}

	public boolean hasViews() {
		return !views.isEmpty();
	}

	public boolean hasBuckets() {
		return !buckets.isEmpty();
	}

	public boolean hasSystemCollections() {
		return !systemCollections.isEmpty();
	}

	public boolean isEmpty() {
		// Empty only when no field holds anything.
		return !hasDatabase() && !hasCollections() && !hasViews() && !hasBuckets() && !hasSystemCollections();
	}

	/** The text after "Paste " in the menus, e.g. "2 Collections" or "Database 'shop'". */
	@Override
	public String toString() {
		// The checks run in a fixed order, so when several kinds are set only the first one found
		// is named; buckets come before views.
		if (hasDatabase()) {
			return "Database '" + database.getName() + "'";
		}
		if (hasCollections()) {
			return count(collections.size(), "Collection");
		}
		if (hasBuckets()) {
			return count(buckets.size(), "Bucket");
		}
		if (hasViews()) {
			return count(views.size(), "View");
		}
		if (hasSystemCollections()) {
			return count(systemCollections.size(), "System Collection");
		}
		// An empty state gives an empty label.
		return "";
	}

	private static String count(int size, String noun) {
		// Plural for every count but one: 1 gives "1 Collection", while 0 and 3 give "0
		// Collections" and "3 Collections".
		return size + " " + noun + (size == 1 ? "" : "s");
	}
}
