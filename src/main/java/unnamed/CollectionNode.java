/*
 * A tree node for one collection whose children are index nodes, loaded lazily. Expanding an
 * unloaded node calls refresh, which asks the connection's provider for the index names in the
 * background. setIndexes then reuses existing nodes by name, marks vanished ones invalid and swaps
 * in the new list. Until the first load completes, the node reports that it may have children, so
 * the tree can still offer expansion.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A collection. Its children are its indexes, read when the node is first expanded or refreshed.
 */
public class CollectionNode extends BucketFileNode {

	private List<IndexNode> indexes = new ArrayList<>();

	/**
	 * Stays false until the first setIndexes call, whether that call brings indexes or an empty
	 * list.
	 */
	private boolean indexesLoaded;

	/** The listCollections options, or null. */
	Document2 options;

	public CollectionNode(GridFsFolderNode folder, String name) {
		super(folder, name);
	}

	/** True when the collection is part of a GridFS bucket: "<bucket>.files" or "<bucket>.chunks". */
	public boolean isGridFs() {
		String bucket = getBucketName();
		// Both sibling collections must exist in the same database; a lone "x.files" is not
		// counted as GridFS.
		return bucket != null && database.getCollection(bucket + ".files") != null
				&& database.getCollection(bucket + ".chunks") != null;
	}

	/** The bucket name of a "<bucket>.files" or "<bucket>.chunks" collection, else null. */
	public String getBucketName() {
		// Example: "fs.files" yields "fs", and "fs.chunks" also yields "fs"; "orders" yields null.
		if (name.endsWith(".files")) {
			return name.substring(0, name.length() - ".files".length());
		}
		if (name.endsWith(".chunks")) {
			return name.substring(0, name.length() - ".chunks".length());
		}
		return null;
	}

	/** Document validation came with server 3.2. */
	public boolean supportsValidator() {
		return connection.isVersionAtLeast(3, 2);
	}

	public List<IndexNode> getIndexes() {
		return indexes;
	}

	public IndexNode findIndex(String indexName) {
		for (IndexNode index : indexes) {
			if (index.getName().equals(indexName)) {
				return index;
			}
		}
		return null;
	}

	public boolean isIndexesLoaded() {
		return indexesLoaded;
	}

	@Override
	public List<? extends ConnectionTreeItem> getChildNodes() {
		return indexes;
	}

	@Override
	public boolean mayHaveChildren() {
		// Before loading this is true, so the expand arrow shows; after loading it is true only
		// when at least one index exists.
		return !indexesLoaded || !indexes.isEmpty();
	}

	@Override
	void expanded() {
		if (!indexesLoaded) {
			// Set before refresh, so it is already in place when the loaded names arrive.
			expandWhenLoaded = true;
			refresh();
		}
	}

	/** Reads the index names in the background, then shows them. */
	@Override
	public void refresh() {
		// The cast assumes the provider delivers a list of index-name strings; onSuccess and
		// onFailure are passed straight through to loadIndexNames.
		readChildren("Indexes", names -> setIndexes((List<String>) names), (onSuccess, onFailure) ->
				connection.getProvider().loadIndexNames(connection, getDatabaseName(), name, onSuccess, onFailure));
	}

	/** Keeps the nodes of indexes that are still there. */
	void setIndexes(List<String> names) {
		List<IndexNode> result = new ArrayList<>();
		for (String indexName : names) {
			// Reusing the node found by name keeps its identity, so tree state for indexes that
			// still exist survives a refresh.
			IndexNode index = findIndex(indexName);
			result.add(index != null ? index : new IndexNode(this, indexName));
		}
		for (IndexNode old : indexes) {
			// contains relies on IndexNode equality; nodes of removed indexes are flagged invalid
			// so anything still holding them can tell they are stale.
			if (!result.contains(old)) {
				old.setInvalid(true);
			}
		}
		// The list is replaced only after the loop above, because findIndex reads the old list
		// while the new one is being built.
		indexes = result;
		indexesLoaded = true;
		childrenShown();
	}
}
