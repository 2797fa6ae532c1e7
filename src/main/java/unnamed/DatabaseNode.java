/*
 * Stands for one database in the connection tree, with four folder children that are created once
 * and kept for the node's life. The first expansion, or a call to refresh, asks the connection's
 * provider for the collection list in the background. setCollections then sorts the returned infos
 * into the folders, reusing nodes whose names are still listed so their state survives, and
 * marking dropped ones invalid. The loaded flag turns true after the first fill and is never reset
 * here, while the inherited loading flag tracks a read in progress.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A database. Its four folders are filled from one listCollections: views, system collections,
 * GridFS buckets (from their ".files" and ".chunks" pairs) and all other collections. The read
 * starts when the database is first expanded, or on refresh.
 */
public class DatabaseNode extends ConnectionTreeItem {

	/**
	 * Names are matched exactly and case-sensitively by isSystemDatabase, so "Admin" is not one.
	 */
	private static final Set<String> SYSTEM_DATABASES = new HashSet<>(Arrays.asList("admin", "local", "config"));

	private final CollectionsFolderNode collectionsFolder;

	private final ViewsFolderNode viewsFolder;

	private final BucketsFolderNode bucketsFolder;

	private final SystemFolderNode systemFolder;

	/**
	 * False until setCollections has run once; it then stays true, so every later read is a
	 * refresh.
	 */
	private boolean loaded;

	public DatabaseNode(ConnectionNode connectionNode, String name) {
		super(connectionNode, connectionNode.getConnection(), name);
		collectionsFolder = new CollectionsFolderNode(this, "Collections");
		viewsFolder = new ViewsFolderNode(this, "Views");
		bucketsFolder = new BucketsFolderNode(this, "GridFS Buckets");
		systemFolder = new SystemFolderNode(this, "System");
	}

	public static boolean isSystemDatabase(String name) {
		return SYSTEM_DATABASES.contains(name);
	}

	public ConnectionNode getConnectionNode() {
		// The parent is the ConnectionNode passed to the constructor, so this cast holds.
		return (ConnectionNode) parent;
	}

	public String getServerName() {
		return connection.getServerName();
	}

	/**
	 * The first read of its collections runs. A later refresh (each selection makes one) keeps
	 * the shown children usable, so it doesn't count.
	 */
	public boolean isLoading() {
		return loading && !loaded;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/** The folders are filled by the same read as the database. */
	public boolean isFolderLoaded() {
		return loaded;
	}

	public boolean isChildrenLoaded() {
		// True only when a first fill has happened and no refresh is running now.
		return loaded && !loading;
	}

	public CollectionsFolderNode getCollectionsFolder() {
		return collectionsFolder;
	}

	public ViewsFolderNode getViewsFolder() {
		return viewsFolder;
	}

	public BucketsFolderNode getBucketsFolder() {
		return bucketsFolder;
	}

	public SystemFolderNode getSystemFolder() {
		return systemFolder;
	}

	/** The collection (system ones too) of that name, or null. */
	public CollectionNode getCollection(String collectionName) {
		// Ordinary collections are searched first, then system ones; the first equal name wins,
		// compared case-sensitively.
		for (CollectionNode collection : collectionsFolder.getChildren()) {
			if (collection.getName().equals(collectionName)) {
				return collection;
			}
		}
		for (SystemCollectionNode collection : systemFolder.getChildren()) {
			if (collection.getName().equals(collectionName)) {
				return collection;
			}
		}
		return null;
	}

	public ViewNode getView(String viewName) {
		for (ViewNode view : viewsFolder.getChildren()) {
			if (view.getName().equals(viewName)) {
				return view;
			}
		}
		return null;
	}

	@Override
	public List<? extends ConnectionTreeItem> getChildNodes() {
		// Returns a new fixed-size list of the four folders on each call, always in this order,
		// whether they are loaded or not.
		return Arrays.asList(collectionsFolder, viewsFolder, bucketsFolder, systemFolder);
	}

	@Override
	public boolean mayHaveChildren() {
		return true;
	}

	@Override
	void expanded() {
		// Only the first expansion starts a read; the flag asks for the node to be expanded once
		// the children arrive.
		if (!loaded) {
			expandWhenLoaded = true;
			refresh();
		}
	}

	/** Reads the collection list in the background, then fills the folders. */
	@Override
	public void refresh() {
		// The cast is unchecked: the provider's result is taken to be a list of NodeInfo for this
		// consumer.
		readChildren("Database " + name, nodes -> setCollections((List<NodeInfo>) nodes), (onSuccess, onFailure) ->
				connection.getProvider().loadCollections(connection, name, onSuccess, onFailure));
	}

	/**
	 * Sorts the collections into the folders. Nodes of names still there are kept (with their
	 * indexes and colours); those gone turn invalid.
	 */
	void setCollections(List<NodeInfo> infos) {
		// All names are gathered first so that a ".files" collection can find its ".chunks"
		// partner whatever order the list has.
		Set<String> names = new HashSet<>();
		for (NodeInfo info : infos) {
			names.add(info.name);
		}
		List<CollectionNode> collections = new ArrayList<>();
		List<ViewNode> views = new ArrayList<>();
		List<BucketNode> buckets = new ArrayList<>();
		List<SystemCollectionNode> system = new ArrayList<>();
		for (NodeInfo info : infos) {
			// Entries without a name are skipped entirely, so they neither get a node nor keep an
			// old one from being invalidated.
			if (info.name == null) {
				continue;
			}
			if (info.kind == NodeKind.VIEW) {
				ViewNode view = getView(info.name);
				view = view != null ? view : new ViewNode(viewsFolder, info.name);
				view.options = info.details;
				views.add(view);
			} else if (info.name.startsWith("system.")) {
				CollectionNode old = getCollection(info.name);
				// A node of that name that was an ordinary collection is not reused; a new
				// SystemCollectionNode takes its place and the old node is invalidated below.
				SystemCollectionNode node = old instanceof SystemCollectionNode ? (SystemCollectionNode) old
						: new SystemCollectionNode(systemFolder, info.name);
				node.options = info.details;
				system.add(node);
			} else {
				CollectionNode old = getCollection(info.name);
				// The same holds the other way: an old SystemCollectionNode is never moved into
				// the Collections folder.
				CollectionNode node = old != null && !(old instanceof SystemCollectionNode) ? old
						: new CollectionNode(collectionsFolder, info.name);
				node.options = info.details;
				collections.add(node);
				if (info.name.endsWith(".files")) {
					// For "fs.files" the prefix is "fs"; a bucket is listed only if "fs.chunks" is
					// also in the list, and both collections still show under Collections too.
					String bucket = info.name.substring(0, info.name.length() - ".files".length());
					if (names.contains(bucket + ".chunks")) {
						BucketNode old2 = findBucket(bucket);
						buckets.add(old2 != null ? old2 : new BucketNode(bucketsFolder, bucket));
					}
				}
			}
		}
		// All four lists are sorted by name ignoring case, so "Beta" comes after "alpha".
		collections.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
		views.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
		buckets.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
		system.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
		// Must run before setChildren, while getChildren still returns the old lists; reused nodes
		// are found in the new lists and keep their validity.
		invalidateMissing(collectionsFolder.getChildren(), collections);
		invalidateMissing(viewsFolder.getChildren(), views);
		invalidateMissing(bucketsFolder.getChildren(), buckets);
		invalidateMissing(systemFolder.getChildren(), system);
		collectionsFolder.setChildren(collections);
		viewsFolder.setChildren(views);
		bucketsFolder.setChildren(buckets);
		systemFolder.setChildren(system);
		// Set before childrenShown so that isLoaded already returns true to anything that call
		// leads to.
		loaded = true;
		childrenShown();
	}

	private BucketNode findBucket(String bucketName) {
		for (BucketNode bucket : bucketsFolder.getChildren()) {
			if (bucket.getName().equals(bucketName)) {
				return bucket;
			}
		}
		return null;
	}

	private static void invalidateMissing(List<? extends BucketFileNode> old, List<? extends BucketFileNode> current) {
		for (BucketFileNode node : old) {
			if (!current.contains(node)) {
				node.setInvalid(true);
			}
		}
	}

	/** Marks every child invalid: the database is gone. */
	void invalidate() {
		// Each folder is compared with an empty list, so every current child is marked; the
		// folders' child lists themselves are left as they are.
		invalidateMissing(collectionsFolder.getChildren(), new ArrayList<>());
		invalidateMissing(viewsFolder.getChildren(), new ArrayList<>());
		invalidateMissing(bucketsFolder.getChildren(), new ArrayList<>());
		invalidateMissing(systemFolder.getChildren(), new ArrayList<>());
	}

	@Override
	public String getLabel() {
		return name;
	}
}
