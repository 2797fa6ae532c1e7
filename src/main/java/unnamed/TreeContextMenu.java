/*
 * Builds the right-click menu of a connection tree and carries out the actions its entries
 * trigger. The tree's items hold node objects for connections, databases, folders, collections,
 * views, GridFS buckets, indices and replica members. Each node kind has a get...MenuState method
 * that reads the current selection into a ToolState of flags, and a private build...Menu method
 * that turns those flags into ActionMenuItem entries with listeners. fillMenu picks the builder
 * from the first selected node, then appends the shared Refresh All, color and Disconnect entries.
 * The same state methods also gate copy(), paste() and export(), so these calls obey the menu's
 * rules. Copy actions replace the clipboard field with a new ClipboardState and fill one of its
 * parts, paste reads whichever part is filled, and the real work is handed to the MainWindow
 * handler.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

/**
 * The tree, viewer and menu fields used throughout are not declared here and come from
 * BaseTreeMenu; getStyle and fillMenu override its methods.
 */
public class TreeContextMenu extends BaseTreeMenu {
	/**
	 * Passed, together with false, to ActionMenuItem.setStyle for the Disconnect entry that
	 * fillMenu adds.
	 */
	private static final int DISCONNECT_MENU_STYLE = 327748;

	/**
	 * Receives every real action (open, paste, export, drop, import, status screens); most methods
	 * here only work out targets from the tree selection and pass them on. Listener classes
	 * constructed with this menu can reach it through the package-private field.
	 */
	final MainWindow handler;
	
	/**
	 * Holds what the last copy action captured. Each copy method assigns a new ClipboardState
	 * before filling one part, so it replaces earlier content rather than adding to it. paste()
	 * and the paste flags of the menu states read it, and the paste entries show its toString() as
	 * their label.
	 */
	private ClipboardState clipboard = new ClipboardState();
	
	/**
	 * Adds SWT.MULTI to the base style so several tree items can be selected at once; the state
	 * methods, export() and the getSelected... helpers are all written to walk multi-item
	 * selections.
	 */
	@Override
	protected int getStyle() {
		return super.getStyle() | SWT.MULTI;
	}
	
	/**
	 * super(composite) must run first because it supplies the tree that the listeners are attached
	 * to. Every listener is given this menu so it can call back into the public action methods.
	 */
	public TreeContextMenu(Composite composite, MainWindow mainWindow) {
		super(composite);
		
		this.handler = mainWindow;
		
		tree.addKeyListener(new TreeKeyHandler(this));
		tree.addMouseListener(new CellDoubleClickListener(this));
		tree.addFocusListener(new FocusGainedListener(this));
		tree.addSelectionListener(new ResetSelectionListener(this));
		
		// Nothing is selected yet, so the handler starts with the empty-selection menu;
		// showEmptyMenu swaps in a state-based menu once a selection exists.
		this.handler.populateEmptyMenu(new EmptySelectionMenu());
	}

	
	
	/**
	 * Pastes into the database implied by the first selected node. A database target accepts any
	 * clipboard kind, while each folder node accepts only its own kind: collections, buckets,
	 * views or system collections. Each branch first asks the matching menu-state method for its
	 * paste flag, so a paste that the menu would not offer does nothing. Any other node type
	 * returns without effect.
	 */
	public void paste() {
		TreeItem[] items = tree.getSelection();
		if ((items == null) || (items.length == 0))
			return;
		
		if (items[0].getData() instanceof DatabaseNode) {
			DatabaseNode database = (DatabaseNode) items[0].getData();
			// The database paste flag needs exactly one selected database, nothing else selected,
			// one server and a non-empty clipboard.
			if (!getDatabaseMenuState().paste)
				return;
			
			// The else-if chain pastes at most one clipboard kind, tried in the order database,
			// collections, buckets, views, system collections. pasteItems takes collections and
			// views as separate arguments, and null fills the unused one.
			if (clipboard.hasDatabase())
				handler.pasteDatabase(clipboard.database, database);
			else if (clipboard.hasCollections())
				handler.pasteItems(clipboard.collections, null, database);
			else if (clipboard.hasBuckets())
				pasteBuckets(database);
			else if (clipboard.hasViews())
				handler.pasteItems(null, clipboard.views, database);
			else if (clipboard.hasSystemCollections())
				handler.pasteItems(clipboard.systemCollections, null, database);
			
		} else if (items[0].getData() instanceof CollectionsFolderNode) {
			// Folder nodes paste into their parent database, which getDatabaseNode supplies; the
			// folder itself is not passed to the handler.
			DatabaseNode database = ((CollectionsFolderNode) items[0].getData()).getDatabaseNode();
			if (!getCollectionsFolderMenuState().paste)
				return;
			
			if (!clipboard.hasCollections())
				return;
			
			handler.pasteItems(clipboard.collections, null, database);
			
		} else if (items[0].getData() instanceof BucketsFolderNode) {
			DatabaseNode database = ((BucketsFolderNode) items[0].getData()).getDatabaseNode();
			if (!getBucketsFolderMenuState().paste)
				return;
			
			if (!clipboard.hasBuckets())
				return;
			
			pasteBuckets(database);
			
		} else if (items[0].getData() instanceof ViewsFolderNode) {
			DatabaseNode database = ((ViewsFolderNode) items[0].getData()).getDatabaseNode();
			if (!getViewsFolderMenuState().paste)
				return;
			
			if (!clipboard.hasViews())
				return;
			
			handler.pasteItems(null, clipboard.views, database);
			
		} else if (items[0].getData() instanceof SystemFolderNode) {
			DatabaseNode database = ((SystemFolderNode) items[0].getData()).getDatabaseNode();
			if (! getSystemFolderMenuState().paste)
				return;
			
			if (!clipboard.hasSystemCollections())
				return;
			
			handler.pasteItems(clipboard.systemCollections, null, database);
			
		} else
			return;
	}

	/**
	 * Pastes buckets as plain collection copies. Each bucket is turned into its two backing
	 * collections, looked up by name in the bucket's own source database, and those are sent as
	 * one list to pasteItems.
	 */
	private void pasteBuckets(DatabaseNode database) {
		List<CollectionNode> list = new ArrayList<>();
		for (BucketNode bucket : clipboard.buckets) {
			// Both names derive from the bucket name; for a bucket named fs the lookups are
			// fs.files and fs.chunks.
			CollectionNode files = bucket.getDatabaseNode().getCollection(bucket.getName() + ".files");
			CollectionNode chunks = bucket.getDatabaseNode().getCollection(bucket.getName() + ".chunks");
			// A bucket missing either collection in the tree is skipped silently instead of
			// failing the whole paste.
			if ((files == null) || (chunks == null))
				continue;
			
			list.add(files);
			list.add(chunks);
		}
		
		// When no bucket resolved to both collections, the handler is not called at all.
		if (list.size() > 0)
			handler.pasteItems(list, null, database);
	}
	
	/**
	 * Picks the handler's drop method from the type of the first selected node alone. The handler
	 * methods take no arguments, so which items they drop is decided on their side. A first node
	 * of any other type does nothing.
	 */
	final void dropSelected() {
		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length == 0))
			return;
		
		if (selected[0].getData() instanceof CollectionNode)
			handler.dropSelectedCollections();
		else if (selected[0].getData() instanceof ViewNode)
			handler.dropSelectedViews();
		else if (selected[0].getData() instanceof DatabaseNode)
			handler.deleteSelectedDatabases();
		else if (selected[0].getData() instanceof IndexNode)
			handler.dropSelectedIndex();
		else if (selected[0].getData() instanceof BucketNode)
			handler.dropSelectedBuckets();
	}
	
	/**
	 * Only a special system collection gets a reaction, which is to be passed to
	 * showSpecialCollection; every other selection, including ordinary system collections, is
	 * ignored.
	 */
	public void deleteSelected() {
		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length == 0))
			return;
		
		if (selected[0].getData() instanceof SystemCollectionNode) {
			SystemCollectionNode collectionNode = (SystemCollectionNode) selected[0].getData();
			if (collectionNode.isSpecialCollection())
				handler.showSpecialCollection(collectionNode);
		}
	}
	
	/**
	 * Applies the default action to the first selected item only; activateNode decides what that
	 * action is.
	 */
	public void activateSelected() {
		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length == 0))
			return;
		
		activateNode(selected[0].getData());
	}
	
	/**
	 * Maps a node to its default action. Collections and views open, and connections, databases
	 * and folder nodes are expanded in the viewer. Indices open the modify dialog unless special,
	 * replica members open a shell, and buckets open the GridFS view. Null and any unlisted type
	 * are ignored.
	 */
	final void activateNode(Object object) {
		if (object == null)
			return;
		
		// SystemCollectionNode is tested before the CollectionNode branch, so a system collection
		// never reaches openCollection without first being checked for isSpecialCollection.
		if (object instanceof SystemCollectionNode) {
			SystemCollectionNode collectionNode = (SystemCollectionNode) object;
			
			if (collectionNode.isSpecialCollection())
				handler.showSpecialCollection(object);
			else
				openCollection(collectionNode);
		} else if (object instanceof CollectionNode)
			openCollection((CollectionNode) object);
		else if (object instanceof ViewNode)
			openView((ViewNode) object);
		else if (object instanceof DatabaseNode ||
				object instanceof ConnectionNode ||
				object instanceof FolderNode ||
				object instanceof GridFsFolderNode ||
				object instanceof GridFsFolderNode)
			viewer.setExpandedState(object, true);
		else if (object instanceof IndexNode) {
			// Special indices cannot be edited, which matches getIndexMenuState clearing edit for
			// them, so they only get the read-only properties view.
			if (!((IndexNode) object).isSpecialIndex())
				handler.modifyIndex(object);
			else 
				handler.showIndexProperties(object);
		} else if (object instanceof ReplicaMemberNode)
			openShell(object);
		else if (object instanceof BucketNode)
			openBucketOf(object);
	}
	
	public void openSelectedCollection() {
		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length == 0))
			return;
		
		if (selected[0].getData() instanceof CollectionNode)
			openCollection((CollectionNode) selected[0].getData());
	}
	
	/**
	 * Invalid nodes are skipped. The handler opens the collection from the connection plus the
	 * database and collection names, not from the node object.
	 */
	private void openCollection(CollectionNode collection) {
		if ((collection == null) || collection.isInvalid())
			return;
		
		DatabaseConnection connection = collection.getConnection();

		handler.openCollection(connection, collection.getDatabaseName(), collection.getName());
	}
	
	/**
	 * Works like openSelectedCollection but calls editCollection, and it ignores a first selected
	 * item that is not a collection.
	 */
	public void editSelectedCollection() {
		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length == 0))
			return;
		
		if (selected[0].getData() instanceof CollectionNode) {
			CollectionNode collection = (CollectionNode) selected[0].getData();
			// An invalid node stops here, before its connection is read.
			if (collection.isInvalid())
				return;
			
			DatabaseConnection connection = collection.getConnection();
			
			handler.editCollection(connection, collection.getDatabaseName(), collection.getName());
		}
	}
	
	/**
	 * Opens only when the first selected item is a view; openView repeats the null and validity
	 * checks.
	 */
	public void openSelectedView() {
		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length == 0))
			return;
		
		if (selected[0].getData() instanceof ViewNode)
			openView((ViewNode) selected[0].getData());
	}
	
	/**
	 * Views are addressed by getViewName rather than getName when opened.
	 */
	private void openView(ViewNode view) {
		if ((view == null) || view.isInvalid())
			return;
		
		DatabaseConnection connection = view.getConnection();

		handler.openView(connection, view.getDatabaseName(), view.getViewName());
	}
	
	/**
	 * Views are edited through the same handler method as collections, keyed by the view name.
	 */
	public void editSelectedView() {
		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length == 0))
			return;
		
		if (selected[0].getData() instanceof ViewNode) {
			ViewNode view = (ViewNode) selected[0].getData();
			if (view.isInvalid())
				return;
			
			DatabaseConnection connection = view.getConnection();
			
			// The view name goes into the collection-name argument of editCollection.
			handler.editCollection(connection, view.getDatabaseName(), view.getViewName());
		}
	}
	
	/**
	 * Import needs exactly one selected connection tree node; an empty selection, several items or
	 * another node type shows the same error dialog. The node type narrows the target. A database
	 * passes its own name, a collection passes database and collection, a GridFS folder passes its
	 * database, and any other connection node passes only the connection.
	 */
	public void importSelected() {
		TreeItem[] selected = tree.getSelection();
		Optional<String> error = Optional.empty();
		
		if ((selected == null) || (selected.length == 0))
			error = Optional.of("Select a connection, database or collection as an import target");
		else if (selected.length == 1 && selected[0].getData() instanceof ConnectionTreeItem) {
			ConnectionTreeItem item = (ConnectionTreeItem) selected[0].getData();
			if (item instanceof DatabaseNode) 
				handler.importData(item.getConnection(), item.getName(), null);
			else if (item instanceof CollectionNode)
				handler.importData(item.getConnection(), ((CollectionNode) item).getDatabaseName(), item.getName());
			else if (item instanceof GridFsFolderNode)
				handler.importData(item.getConnection(), ((GridFsFolderNode) item).getDatabaseName(), null);
			else 
				handler.importData(item.getConnection(), null, null);
		} else
			error = Optional.of("Select a connection, database or collection as an import target");
		
		// Errors are gathered in an Optional so a single dialog call at the end serves both
		// failure paths.
		if (error.isPresent())
			Dialogs.openError(handler.getShell(), "Import", error.get());
	}
	
	/**
	 * Validates the selection, then sends the handler the narrowest export scope the selection
	 * allows. A single connection, collection or view is exported directly. Mixed selections must
	 * share one connection and contain only connections, databases, bucket folders, GridFS
	 * folders, buckets or bucket files. Each failure shows an error dialog and returns.
	 */
	public void export() {
		TreeItem[] selected = tree.getSelection();
		String errorText = "The current selection cannot be exported.";
		if (ArrayUtils.isEmptyArray(selected)) {
			Dialogs.openError(handler.getShell(), "Export", errorText);
			return;
		}
		
		// getMenuState routes to the state method of the first selected node's kind, and export
		// there comes from allSameServer(); kinds without a state method give a fresh ToolState.
		ToolState enabled = getMenuState();
		if (!enabled.export) {
			Dialogs.openError(handler.getShell(), "Export", errorText);
			return;
		}
		
		// Single-item shortcuts skip the general collection pass below.
		if (selected.length == 1) {
			if (selected[0].getData() instanceof ConnectionNode) {
				handler.exportItems(((ConnectionNode) selected[0].getData()).getConnection(), (Collection<String>) null, (List<Pair<String, String>>) null);
				return;
			}
			if (selected[0].getData() instanceof CollectionNode) {
				CollectionNode collection = (CollectionNode) selected[0].getData();
				handler.exportCollection(collection.getConnection(), collection.getDatabaseName(), collection.getName());
				return;
			}
			if (selected[0].getData() instanceof ViewNode) {
				ViewNode view = (ViewNode) selected[0].getData();
				handler.exportCollection(view.getConnection(), view.getDatabaseName(), view.getName());
				return;
			}
		}
		
		// connection is the server shared by the whole selection; connectionNode records a
		// selected connection node, which may appear only once.
		DatabaseConnection connection = null;
		ConnectionNode connectionNode = null;
		// The insertion-ordered set and map keep the export list in selection order, and the set
		// ignores a database selected twice.
		HashSet<DatabaseNode> databases = new LinkedHashSet<>();
		// Maps each database name to the collection names to export from it; listForDatabase fills
		// it and collectDatabaseItems may replace entries.
		HashMap<String, List<String>> collections = new LinkedHashMap<>();

		for (TreeItem item : selected) {
			// The first connection tree node fixes the reference connection, and later nodes must
			// hold the same connection object, compared by identity, or the export stops. Index
			// and non-tree-node checks come first so they get their own messages.
			Object selectedItem = item.getData();

			if (selectedItem instanceof IndexNode) {
				Dialogs.openError(handler.getShell(), "Export", "Indices cannot be exported individually.");
				return;
			} else if (!(selectedItem instanceof ConnectionTreeItem)) {
				Dialogs.openError(handler.getShell(), "Export", errorText);
				return;
			} else if (connection == null)
				connection = ((ConnectionTreeItem) selectedItem).getConnection();
			else if (connection != ((ConnectionTreeItem) item.getData()).getConnection()) {
				Dialogs.openError(handler.getShell(), "Export", "Cannot export items from different servers.");
				return;
			}

			// A second ConnectionNode is rejected even when it carries the same connection,
			// reusing the different-servers message.
			if (selectedItem instanceof ConnectionNode) {
				if (connectionNode != null) {
					Dialogs.openError(handler.getShell(), "Export", "Cannot export items from different servers.");
					return;
				} else
					connectionNode = (ConnectionNode) selectedItem;
			} else if (selectedItem instanceof DatabaseNode)
				databases.add((DatabaseNode) selectedItem);
			else if (selectedItem instanceof BucketsFolderNode) {
				BucketsFolderNode buckets = (BucketsFolderNode) selectedItem;
				// The folder's children are only read after a refresh, otherwise the export stops
				// and asks the user to refresh.
				if (!buckets.isRefreshed()) {
					Dialogs.openError(handler.getShell(), "Export", "Please refresh " + buckets.getDatabaseName() + " first.");
					return;
				}
				// Each bucket contributes both backing collections; a folder holding bucket fs
				// adds fs.chunks then fs.files to that database's list.
				List<String> collectionList = listForDatabase(buckets.getDatabaseName(), collections);
				for (BucketNode bucket : buckets.getChildren()) {
					collectionList.add(bucket.getName() + ".chunks");
					collectionList.add(bucket.getName() + ".files");
				}
			} else if (selectedItem instanceof GridFsFolderNode) {
				GridFsFolderNode buckets = (GridFsFolderNode) selectedItem;
				if (!buckets.isRefreshed()) {
					Dialogs.openError(handler.getShell(), "Export", "Please refresh " + buckets.getDatabaseName() + " first.");
					return;
				}
				List<String> collectionList = listForDatabase(buckets.getDatabaseName(), collections);
				// Children of a GridFS folder are bucket files whose names are added as they are,
				// without suffixes.
				for (BucketFileNode bucket : buckets.getChildren()) {
					collectionList.add(bucket.getName());
				}
			} else if (selectedItem instanceof BucketNode) {
				BucketNode bucket = (BucketNode) selectedItem;
				// An invalid bucket is skipped without an error, unlike an unrefreshed folder.
				if (!bucket.isInvalid()) {
					List<String> collectionList = listForDatabase(bucket.getDatabaseName(), collections);
					collectionList.add(bucket.getName() + ".chunks");
					collectionList.add(bucket.getName() + ".files");
				}
			} else if (selectedItem instanceof BucketFileNode) {
				BucketFileNode bucket = (BucketFileNode) selectedItem;
				if (!bucket.isInvalid()) {
					List<String> collectionList = listForDatabase(bucket.getDatabaseName(), collections);
					collectionList.add(bucket.getName());
				}
			} else {
				Dialogs.openError(handler.getShell(), "Export", errorText);
				return;
			}
		}
		
		// When names were gathered, selected whole databases are expanded into collection names
		// too, so the handler gets one list of (database, collection) pairs. For example, bucket
		// fs in database A plus database B gives (A, fs.chunks), (A, fs.files), then one pair for
		// each name collectDatabaseItems lists for B.
		if (collections.size() > 0) {
			for (DatabaseNode database : databases)
				try {
					// Throws IllegalStateException when the database's tree content is not loaded;
					// its message becomes the error dialog text and nothing is exported.
					collectDatabaseItems(database, collections);
				} catch (IllegalStateException e) {
					Dialogs.openError(handler.getShell(), "Export", e.getMessage());
					return;
				}
			// Flattens the map in key order into Pair(database, collection) entries for
			// exportItems.
			List<Pair<String, String>> selectedCollections = new ArrayList<>();
			for (String database : collections.keySet()) {
				List<String> collectionList = collections.get(database);
				if (collectionList != null) {
					for (String collection : collectionList) {
						selectedCollections.add(new Pair<>(database, collection));
					}
				}
			}
			handler.exportItems(connection, null, selectedCollections);
		} else if (databases.size() > 0) {
			List<String> databasesExport = new ArrayList<>();
			for (DatabaseNode database : databases)
				databasesExport.add(database.getName());
			
			handler.exportItems(connection, databasesExport, null);
		} else if (connectionNode != null) {
			// Only a lone connection node remains, so the whole server is exported with both name
			// arguments null.
			handler.exportItems(connectionNode.getConnection(), (Collection<String>) null, (List<Pair<String, String>>) null);
		} else
			Dialogs.openError(handler.getShell(), "Export", errorText);
	}

	/**
	 * Returns the list stored for the database, creating and storing an empty one first if needed,
	 * so later adds land in the map. For example, two buckets from database A share one list.
	 */
	private List<String> listForDatabase(String databaseName, HashMap<String, List<String>> collections) {
		List<String> list = collections.get(databaseName);
		if (list == null) {
			list = new ArrayList<>();
			collections.put(databaseName, list);
		}
		return list;
	}
	
	/**
	 * Lists every child name of a database into the export map. It throws IllegalStateException
	 * unless the database, its folders and its children report loaded; export() catches this and
	 * shows the message.
	 */
	private void collectDatabaseItems(DatabaseNode databaseNode, HashMap<String, List<String>> collections) {
		if (!databaseNode.isLoaded() ||
				!databaseNode.isFolderLoaded() ||
				!databaseNode.isChildrenLoaded() ||
				!databaseNode.isChildrenLoaded()) {
			
			throw new IllegalStateException(
				"Please refresh or expand database '" + databaseNode.getName() 
				+ "' @ " + databaseNode.getServerName() + " first\n" +
				"in order to read in the database's collections.");
		}
		
		// Removing before putting discards names already gathered for this database, so items
		// picked one by one are not listed twice. It also moves the entry to the end of the
		// insertion-ordered map.
		collections.remove(databaseNode.getName());
		List<String> collectionList = new ArrayList<>();
		collections.put(databaseNode.getName(), collectionList);

		for (CollectionNode collection : databaseNode.getCollectionsFolder().getChildren())
			collectionList.add(collection.getName());

		for (ViewNode view : databaseNode.getViewsFolder().getChildren())
			collectionList.add(view.getName());
		
		// Buckets are added by their bucket name, not split into .chunks and .files as export()
		// does for individually selected buckets.
		for (BucketNode bucket : databaseNode.getBucketsFolder().getChildren()) 
			collectionList.add(bucket.getName());
		
		for (SystemCollectionNode collection : databaseNode.getSystemFolder().getChildren())
			collectionList.add(collection.getName());
	}
	
	/**
	 * Uses only the first selected item; openBucketOf ignores types it does not handle.
	 */
	public void openSelectedBucket() {
		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length == 0))
			return;
		
		Object selectedObject = selected[0].getData();
		openBucketOf(selectedObject);
	}

	/**
	 * A plain collection is only opened when it is part of GridFS, and then its whole bucket is
	 * opened. Other collections are ignored, as are invalid nodes.
	 */
	private void openBucketOf(Object selectedObject) {
		if (selectedObject instanceof CollectionNode) {
			CollectionNode collection = (CollectionNode) selectedObject;
			if (collection.isInvalid())
				return;
			
			// The connection is read before the GridFS test, though only GridFS collections use
			// it.
			DatabaseConnection connection = collection.getConnection();
			
			if (collection.isGridFs())
				handler.openBucket(connection, collection.getDatabaseName(), collection.getBucketName());
		} else if (selectedObject instanceof BucketNode) {
			// A bucket node opens its own bucket by name; invalid buckets are ignored like invalid
			// collections.
			BucketNode bucket = (BucketNode) selectedObject;
			if (bucket.isInvalid())
				return;
			
			handler.openBucket(bucket.getConnection(), bucket.getDatabaseName(), bucket.getName());
		}
	}
	
	/**
	 * Needs exactly one selected item, unlike most actions here, which use the first of many. A
	 * collection or view that is not invalid opens in the handler's screenTabs through
	 * openCollectionScreen.
	 */
	public void openSelectedAggregation() {
		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length != 1))
			return;
		
		if (selected[0].getData() instanceof CollectionNode || selected[0].getData() instanceof ViewNode) {
			// The node is read through the BucketFileNode type for its validity, connection and
			// names.
			BucketFileNode collection = (BucketFileNode) selected[0].getData();
			if (collection.isInvalid())
				return;
			
			DatabaseConnection connection = collection.getConnection();
			
			handler.openCollectionScreen(handler.screenTabs, connection, collection.getDatabaseName(), collection.getName());
		}
	}

	/**
	 * Opens the map-reduce screen for a database, a GridFS folder's database or a collection with
	 * its database; any other first node does nothing. The collection name stays null unless a
	 * collection is selected.
	 */
	public void openSelectedMapReduce() {
		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length == 0))
			return;
		
		DatabaseNode database;
		String collection = null;
		Object selectedObject = selected[0].getData();
		if (selectedObject instanceof DatabaseNode)
			database = (DatabaseNode) selectedObject;
		else if (selectedObject instanceof GridFsFolderNode)
			database = ((GridFsFolderNode) selectedObject).getDatabase();
		else if (selectedObject instanceof CollectionNode) {
			collection = ((CollectionNode) selectedObject).getName();
			database = ((CollectionNode) selectedObject).getDatabaseNode();
		} else
			return;
		
		// database is definitely assigned here because every other path returned; the trailing
		// nulls are passed through to openScreen unchanged.
		handler.openScreen(handler.screenTabs, database.getConnection(), database.getName(), collection, null, null, null);
	}

	/**
	 * Opens a shell for the first selected item; openShell ignores anything that is not a
	 * connection tree node.
	 */
	public void openSelectedShell() {
		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length <= 0))
			return;
		
		Object selectedObject = selected[0].getData();
		openShell(selectedObject);
	}

	/**
	 * Works out the database and collection a shell should start in. Collections, views and
	 * indices supply both. Databases, GridFS folders and buckets supply only a database.
	 * Connections and replica members prefer a database named test and fall back to the first
	 * listed database, leaving null when none are listed.
	 */
	private void openShell(Object selectedObject) {
		if (!(selectedObject instanceof ConnectionTreeItem))
			return;

		// replicaMember stays null except for replica member nodes, and that null decides which
		// openIntelliShell call is made at the end.
		ReplicaMember replicaMember = null;
		String database = null;
		String collection = null;
		
		ConnectionTreeItem selectedItem = (ConnectionTreeItem) selectedObject;
		DatabaseConnection connection = selectedItem.getConnection();
		
		if (selectedItem instanceof CollectionNode) {
			database = ((CollectionNode) selectedItem).getDatabaseName();
			collection = selectedItem.getName();
		} else if (selectedItem instanceof ViewNode) {
			database = ((ViewNode) selectedItem).getDatabaseName();
			collection = selectedItem.getName();
		} else if (selectedItem instanceof DatabaseNode) {
			database = selectedItem.getName();
		} else if (selectedItem instanceof ConnectionNode) {
			ConnectionNode connectionNode = (ConnectionNode) selectedItem;
			// With databases test and admin present, test is chosen regardless of order; without
			// test, databases.get(0) is used.
			if (connectionNode.findDatabase("test") != null)
				database = "test";
			else {
				List<DatabaseNode> databases = connectionNode.getDatabases();
				if (databases.size() > 0)
					database = databases.get(0).getName();
			}
		} else if (selectedItem instanceof ReplicaMemberNode) {
			replicaMember = ((ReplicaMemberNode) selectedItem).getReplicaMember();
			Logger.debug("Opening IntelliShell to replica member {0}", replicaMember);
			// The connection node is taken as the member's grandparent in the tree; any other
			// parent layout makes this cast throw ClassCastException.
			ConnectionNode connectionNode = (ConnectionNode) selectedItem.getParent().getParent();
			if (connectionNode.findDatabase("test") != null)
				database = "test";
			else {
				List<DatabaseNode> databases = connectionNode.getDatabases();
				if (databases.size() > 0)
					database = databases.get(0).getName();
			}
		} else if (selectedItem instanceof GridFsFolderNode) {
			database = ((GridFsFolderNode) selectedItem).getDatabaseName();
		} else if (selectedItem instanceof IndexNode) {
			IndexNode indexNode = (IndexNode) selectedItem;
			// An index with no database node leaves both database and collection null, so the
			// shell opens on the bare connection.
			if (indexNode.getDatabaseNode() != null) {
				database = indexNode.getDatabaseNode().getName();
				collection = indexNode.getCollectionName();
			}
		} else if (selectedItem instanceof BucketNode) {
			database = ((BucketNode) selectedItem).getDatabaseName();
		}
		
		// Only a replica member passes suppliers, one returning the member and one returning the
		// node's color. replicaMember is reassigned above and so is not effectively final, which
		// is why it is copied into a final local before the lambda captures it.
		if (replicaMember != null) {
			final ReplicaMember finalReplicaMember = replicaMember;
			handler.openIntelliShell(handler.screenTabs, connection, database, collection, () -> finalReplicaMember, selectedItem::getColor);
		} else
			handler.openIntelliShell(handler.screenTabs, connection, database, collection, null, null);
	}

	/**
	 * Rebuilds the main menu's empty-menu items first, then fills the handler's empty-selection
	 * menu. An empty selection gets EmptySelectionMenu; otherwise the menu comes from the
	 * selection's ToolState via createMenu.
	 */
	public void showEmptyMenu() {
		handler.populateMenu(handler.getMainMenu(), new EmptyMenuItems().build());
		if (ArrayUtils.isEmptyArray(tree.getSelection())) {
			handler.populateEmptyMenu(new EmptySelectionMenu());
			return;
		}
		
		ToolState state = getMenuState();
		handler.populateEmptyMenu(state.createMenu());
	}

	/**
	 * True only when the tree is live, something is selected, every selected item is a connection
	 * tree node, all share one connection object, and no index is selected. Every state method
	 * except getConnectionMenuState uses it for its export flag.
	 */
	private boolean allSameServer() {
		// The disposal check comes first because an SWT widget throws when queried after disposal.
		if (tree.isDisposed())
			return false;

		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length == 0))
			return false;

		DatabaseConnection connection = null;
		for (TreeItem item : selected) {
			if (!(item.getData() instanceof ConnectionTreeItem))
				return false;
			ConnectionTreeItem selection = (ConnectionTreeItem) item.getData();
			if (connection == null)
				connection = selection.getConnection();
			if (connection != selection.getConnection())
				return false;
			// An index anywhere in the selection rejects it, even when every connection matches.
			if (selection instanceof IndexNode)
				return false;
		}
		return true;
	}
	
	/**
	 * Routes to the state method of the first selected node's kind. SystemFolderNode and
	 * SystemCollectionNode are tested before the collection folder and CollectionNode branches.
	 * Bucket files, GridFS folders and other unlisted kinds fall through to a fresh ToolState.
	 */
	public ToolState getMenuState() {
		ToolState result = new ToolState();
		if (tree.isDisposed())
			return result;
		
		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length == 0))
			return result;
		
		if (selected[0].getData() instanceof ConnectionNode)
			return getConnectionMenuState();

		if (selected[0].getData() instanceof DatabaseNode)
			return getDatabaseMenuState();

		if (selected[0].getData() instanceof SystemFolderNode)
			return getSystemFolderMenuState();
		
		if (selected[0].getData() instanceof SystemCollectionNode)
			return getSystemCollectionMenuState();

		if (selected[0].getData() instanceof CollectionsFolderNode)
			return getCollectionsFolderMenuState();
		
		if (selected[0].getData() instanceof CollectionNode)
			return getCollectionMenuState();

		if (selected[0].getData() instanceof IndexNode)
			return getIndexMenuState();
		
		if (selected[0].getData() instanceof BucketsFolderNode)
			return getBucketsFolderMenuState();

		if (selected[0].getData() instanceof BucketNode)
			return getBucketMenuState();

		if (selected[0].getData() instanceof ViewsFolderNode)
			return getViewsFolderMenuState();

		if (selected[0].getData() instanceof ViewNode)
			return getViewMenuState();

		if (selected[0].getData() instanceof ReplicaMemberNode)
			return getReplicaMenuState();
		
		return result;
	}
	
	/**
	 * Scans the whole selection. An index returns the fresh state at once, any non-database clears
	 * allDatabases, and a loading database sets busy. Most flags need one database on one server
	 * with nothing else selected, while drop accepts several. For example, two databases on one
	 * server give drop and multiple true, export from allSameServer(), and the single-database
	 * flags false.
	 */
	public ToolState getDatabaseMenuState() {
		ToolState result = new ToolState();
		List<DatabaseNode> databases = new ArrayList<>();
		
		if (tree.isDisposed())
			return result;
		
		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length == 0))
			return result;
		
		// connection is reassigned after every comparison, but once allSameServer is false nothing
		// sets it back to true.
		DatabaseConnection connection = null;
		boolean allSameServer = true;
		boolean allDatabases = true;
		for (TreeItem item : selected) {
			if (item.getData() instanceof ConnectionTreeItem) {
				ConnectionTreeItem selection = (ConnectionTreeItem) item.getData();
				if (connection == null)
					connection = selection.getConnection();
				if (connection != selection.getConnection())
					allSameServer = false;
				connection = selection.getConnection();
			}
			if (item.getData() instanceof DatabaseNode) {
				DatabaseNode database = (DatabaseNode) item.getData();
				databases.add(database);
				// busy does not remove entries; buildDatabaseMenu uses it to disable several of
				// them while the database is loading.
				if (database.isLoading())
					result.busy = true;
			} else if (item.getData() instanceof IndexNode)
				return result;
			else
				allDatabases = false;
		}
		
		// Returns the fresh state when no database was selected, so every flag stays as ToolState
		// starts it.
		if (databases.size() == 0)
			return result;
		
		result.intelliShell = allSameServer && allDatabases && (databases.size() == 1);
		result.copy = allSameServer && allDatabases && (databases.size() == 1);
		// Paste also needs a non-empty clipboard, whatever kind it holds, since paste() accepts
		// every clipboard kind on a database.
		result.paste = allSameServer && allDatabases && (databases.size() == 1) && !clipboard.isEmpty() ;
		
		// Export uses the stricter allSameServer() check rather than the local flag, and it does
		// not require all items to be databases.
		result.export = allSameServer();
		
		result.importData = allSameServer && allDatabases && (databases.size() == 1);
		result.drop = allSameServer && allDatabases;
		result.add = allSameServer && allDatabases && (databases.size() == 1);
		result.manageRoles = result.manageUsers = allSameServer && allDatabases && (databases.size() == 1);
		result.manageFunctions = allSameServer && allDatabases && (databases.size() == 1);
		result.showDbStats = allSameServer && allDatabases && (databases.size() == 1);
		result.showCollStats = allSameServer && allDatabases && (databases.size() == 1);
		result.showOperations = allSameServer && allDatabases && (databases.size() == 1);
		result.serverInfo = allSameServer && allDatabases && (databases.size() == 1);
		
		// Compare is limited to editions where EditionState reports Pro or Enterprise.
		result.compare = allSameServer && allDatabases && (databases.size() == 1) && (EditionState.isPro() || EditionState.isEnterprise());
		
		result.refresh = allSameServer && allDatabases && (databases.size() == 1);
		
		result.multiple = (databases.size() > 1);
		
		return result;
	}

	/**
	 * Adds entries in a fixed order from getDatabaseMenuState. A false flag hides an entry, while
	 * busy leaves it visible but disabled on most entries. Separators are only added inside the
	 * flag blocks, so hidden groups leave no empty dividers.
	 */
	private void buildDatabaseMenu() {
		ToolState enabled = getDatabaseMenuState();
		
		if (enabled.intelliShell) {
			MenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.setText("Open Inte&lliShell");
			item.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/intellishell_gt.png"));
			item.setAccelerator(SWT.MOD1 + 'L');
			item.addSelectionListener(new DatabaseIntelliShellListener(this));
			new MenuItem(menu, SWT.SEPARATOR);
		}
		
		if (enabled.copy) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.applyStyle();
			item.setText("&Copy All Collections/Views/Buckets");
			item.setAccelerator(SWT.MOD1 + 'C');
			item.setEnabled(!enabled.busy);
			item.addSelectionListener(new CopyAllListener(this));
		}
		
		// The label includes the clipboard's toString() so the user sees what will be pasted.
		if (enabled.paste) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.applyStyle();
			item.setText("&Paste " + clipboard.toString());
			item.setAccelerator(SWT.MOD1 + 'V');
			// The paste flag already requires a non-empty clipboard, so this entry is enabled
			// whenever it is shown.
			item.setEnabled(!clipboard.isEmpty());
			item.addSelectionListener(new PasteItemListener(this));
		}
		
		if (enabled.export) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.applyStyle();
			item.setText("&Export Collections...");
			item.addSelectionListener(new ExportCollectionsListener(this));
		}
		
		if (enabled.importData) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.applyStyle();
			item.setText("&Import Collections...");
			item.setEnabled(!enabled.busy);
			item.addSelectionListener(new ImportCollectionsListener(this));
		}
		
		// Drop is separated from the entries above it and uses SWT.DEL as its shown accelerator.
		if (enabled.drop) {
			new MenuItem(menu, SWT.SEPARATOR);
			ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
			item.applyStyle();
			// The label becomes singular or plural from enabled.multiple through
			// StringUtils2.pluralize.
			item.setText("&Drop " +
					StringUtils2.pluralize("Database", !enabled.multiple));
			item.setEnabled(!enabled.busy);
			item.setAccelerator(SWT.DEL);
			item.addSelectionListener(new DropDatabaseListener(this));
		}
		
		if (enabled.add) {
			new MenuItem(menu, SWT.SEPARATOR);
			
			ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
			item.applyStyle();
			item.setText("Add &Collection...");
			item.setEnabled(!enabled.busy);
			item.addSelectionListener(new AddCollectionListener(this));
			
			item = new ActionMenuItem(menu, SWT.PUSH);
			item.applyStyle();
			item.setText("Add &View...");
			item.setEnabled(!enabled.busy);
			item.addSelectionListener(new AddViewListener(this));
			
			item = new ActionMenuItem(menu, SWT.PUSH);
			item.applyStyle();
			item.setText("Add GridFS &Bucket...");
			item.setEnabled(!enabled.busy);
			item.addSelectionListener(new AddBucketListener(this));
			
			new MenuItem(menu, SWT.SEPARATOR);
		}
		
		if (enabled.manageUsers) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
			item.applyStyle();
			item.setText("Manage &Users");
			
			item.addSelectionListener(new ManageUsersListener(this));
		}
		
		if (enabled.manageRoles) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
			item.applyStyle();
			item.setText("Ma&nage Roles");
			item.setEnabled(!enabled.busy);
			
			item.addSelectionListener(new ManageRolesListener(this));
		}
		
		if (enabled.manageFunctions) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
			item.applyStyle();
			item.setText("Manage Stored Functions");
			item.addSelectionListener(new ManageFunctionsListener(this));
			item.setEnabled(!enabled.busy);
			
			new MenuItem(menu, SWT.SEPARATOR);
		}
		
		if (enabled.showDbStats) {
			ActionMenuItem showStats = new ActionMenuItem(menu, SWT.PUSH);
			showStats.setText("S&how DB Statistics");
			showStats.applyStyle();
			showStats.setEnabled(!enabled.busy);
			
			showStats.addSelectionListener(new ShowDbStatsListener(this));
		}
		
		if (enabled.showCollStats) {
			ActionMenuItem showStats = new ActionMenuItem(menu, SWT.PUSH);
			showStats.setText("Show Collection S&tatistics");
			showStats.applyStyle();
			showStats.setEnabled(!enabled.busy);
			
			showStats.addSelectionListener(new ShowCollStatsListener(this));
		}
		
		if (enabled.showOperations) {
			ActionMenuItem showOperations = new ActionMenuItem(menu, SWT.PUSH);
			showOperations.setText("Show Current &Operations");
			showOperations.applyStyle();
			showOperations.setEnabled(!enabled.busy);
			
			showOperations.addSelectionListener(new ShowOperationsListener(this));
		}
		
		// buildServerInfoMenu adds the Show Server Info cascade; the separator after it closes the
		// statistics group.
		if (enabled.serverInfo) {
			buildServerInfoMenu();
			new MenuItem(menu, SWT.SEPARATOR);
		}
		
		// The edition is checked again here, in addition to the check already built into
		// enabled.compare.
		if (enabled.compare && (EditionState.isPro() || EditionState.isEnterprise())) {
			ActionMenuItem compare = new ActionMenuItem(menu, SWT.PUSH);
			compare.setText("Co&mpare To...");
			compare.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/edit_diff.png"));
			compare.addSelectionListener(new CompareDatabaseListener(this));
			
			new MenuItem(menu, SWT.SEPARATOR);
		}
		
		if (enabled.refresh) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.setText("Refres&h Selected Item");
			item.applyStyle();
			item.setAccelerator(SWT.MOD1 + 'R');
			
			item.addSelectionListener(new RefreshDatabaseListener(this));
		}
	}

	/**
	 * Collects plain collections from the selection. System collections and other nodes clear
	 * allCollections, and an index returns the fresh state at once. copyable additionally needs
	 * every BucketFileNode in the selection to share one DatabaseNode, matching copyCollections,
	 * which refuses items from different databases. Several flags allow multiple collections, the
	 * rest need exactly one.
	 */
	public ToolState getCollectionMenuState() {
		ToolState result = new ToolState();
		List<CollectionNode> collections = new ArrayList<>();
		
		if (tree.isDisposed())
			return result;
		
		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length == 0))
			return result;
		
		DatabaseConnection connection = null;
		boolean allSameServer = true;
		boolean copyable = true;
		boolean allCollections = true;
		DatabaseNode database = null;
		for (TreeItem item : selected) {
			if (item.getData() instanceof ConnectionTreeItem) {
				ConnectionTreeItem selection = (ConnectionTreeItem) item.getData();
				if (connection == null)
					connection = selection.getConnection();
				if (connection != selection.getConnection()) 
					allSameServer = copyable = false;
				connection = selection.getConnection();
			}

			// The database test only tracks copyability and does not affect allSameServer or
			// allCollections.
			if (item.getData() instanceof BucketFileNode) {
				DatabaseNode testDatabase = ((BucketFileNode) item.getData()).getDatabaseNode();
				if (database == null)
					database = testDatabase;
				if (database != testDatabase)
					copyable = false;
			}
			
			if (item.getData() instanceof SystemCollectionNode)
				allCollections = false;
			else if (item.getData() instanceof CollectionNode)
				collections.add((CollectionNode) item.getData());
			else if (item.getData() instanceof IndexNode)
				return result;
			else
				allCollections = false;
		}
		
		// Returns the fresh state when no plain collection was selected.
		if (collections.size() == 0)
			return result;

		// A null connection returns before connection.isVersionAtLeast is called below.
		if (connection == null)
			return result;

		result.intelliShell = allSameServer && allCollections && collections.size() == 1;
		result.open = allSameServer && allCollections && collections.size() == 1;
		result.openAggregation = result.open;
		result.openMapReduce = result.open;
		result.rename = allSameServer && allCollections && collections.size() == 1;
		// The GridFS entry needs one openable collection that reports isGridFs; collections.get(0)
		// is safe because the list is non-empty here.
		result.openGridFs = result.open && collections.get(0).isGridFs();
		// Copy is the one flag that ignores allSameServer directly, relying on copyable, which was
		// cleared along with it on a server mismatch.
		result.copy = copyable && allCollections;
		result.export = allSameServer();
		
		result.importData = allSameServer && allCollections && (collections.size() == 1);
		result.drop = result.clear = allSameServer && allCollections;
		result.addIndex = (allSameServer && allCollections && (collections.size() == 1));
		// Validator editing also needs the collection's own supportsValidator.
		result.addValidator = (allSameServer && allCollections && (collections.size() == 1)) && collections.get(0).supportsValidator();
		// Adding a view beside a collection also needs connection.isVersionAtLeast(3, 3) to hold
		// for the server.
		result.addViewHere = (allSameServer && allCollections && (collections.size() == 1)) && connection.isVersionAtLeast(3, 3);
		result.showCollStats = allSameServer && allCollections && (collections.size() == 1);
		result.showOperations = allSameServer && allCollections && (collections.size() == 1);
		result.serverInfo = allSameServer && allCollections && (collections.size() == 1);
		// Compare allows several collections as long as all are plain and on one server, within
		// the Pro and Enterprise editions.
		result.compare = allSameServer && allCollections && (EditionState.isPro() || EditionState.isEnterprise());
		result.analyzeSchema = allSameServer && allCollections && (collections.size() == 1) && (EditionState.isPro() || EditionState.isEnterprise());
		
		result.refreshItem = allSameServer && allCollections && (collections.size() == 1);
		result.showCollStats = allSameServer && allCollections && (collections.size() == 1);
		result.serverInfo = allSameServer && allCollections && (collections.size() == 1);
		// multiple drives the singular or plural labels that buildCollectionMenu makes for export,
		// copy, clear and drop.
		result.multiple = (collections.size()) > 1;
		
		return result;
	}
	
	/**
	 * Adds collection entries from getCollectionMenuState in fixed order. For a GridFS collection
	 * both Open GridFS View and Open Collection appear, each with SWT.CR and setDefaultItem. Open
	 * Collection is set second, so it ends up as the default.
	 */
	private void buildCollectionMenu() {
		ToolState enabled = getCollectionMenuState();
		
		if (enabled.openGridFs) {
			ActionMenuItem openGridFs = new ActionMenuItem(menu, SWT.NONE);
			openGridFs.setText("&Open GridFS View");
			openGridFs.applyStyle();
			
			openGridFs.addSelectionListener(new OpenGridFsViewListener(this));
			openGridFs.setAccelerator(SWT.CR);
			menu.setDefaultItem(openGridFs);
			
			new MenuItem(menu, SWT.SEPARATOR);
		}
		
		if (enabled.open) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.applyStyle();
			item.setText("&Open Collection");
			item.addSelectionListener(new OpenCollectionListener(this));
			item.setAccelerator(SWT.CR);
			menu.setDefaultItem(item);

			item = new ActionMenuItem(menu, SWT.NONE);
			item.applyStyle();
			item.setText("Open Collection With Custom &Page Size...");
			
			item.addSelectionListener(new OpenCollectionPageSizeListener(this));
		}
		
		if (enabled.intelliShell) {
			MenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.setText("Open Inte&lliShell");
			item.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/intellishell_gt.png"));
			item.setAccelerator(SWT.MOD1 + 'L');
			item.addSelectionListener(new CollectionIntelliShellListener(this));
		}
		
		if (enabled.openAggregation) {
			ActionMenuItem aggregation = new ActionMenuItem(menu, SWT.NONE);
			aggregation.setText("Open &Aggregation Screen");
			aggregation.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/aggregation.png"));
			aggregation.setAccelerator(SWT.F4);
			
			aggregation.addSelectionListener(new OpenAggregationListener(this));
		}
		
		if (enabled.openMapReduce) {
			ActionMenuItem open = new ActionMenuItem(menu, SWT.PUSH);
			open.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/map_reduce_tz.png"));
			open.setText("Open &Map-Reduce");
			open.setAccelerator(SWT.MOD1 + 'M');
			
			open.addSelectionListener(new OpenMapReduceListener(this));
			new MenuItem(menu, SWT.SEPARATOR);
		}
		
		// The export label becomes singular or plural through StringUtils2.pluralize and
		// enabled.multiple.
		if (enabled.export) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.applyStyle();
			item.setText("&Export " + 
					StringUtils2.pluralize("Collection", !enabled.multiple) + " ...");
			
			item.addSelectionListener(new ExportCollectionListener(this));
		}

		if (enabled.importData) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.setText("&Import Data...");
			item.applyStyle();
			
			item.addSelectionListener(new ImportDataListener(this));
		}
		
		// Copy carries the same Ctrl+C style accelerator (SWT.MOD1 + 'C') as the other copy
		// entries, and a separator closes the copy group.
		if (enabled.copy) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.applyStyle();
			item.setText("&Copy " + StringUtils2.pluralize("Collection", !enabled.multiple));
			item.setAccelerator(SWT.MOD1 + 'C');
			
			item.addSelectionListener(new CopyCollectionListener(this));
			new MenuItem(menu, SWT.SEPARATOR);
		}
		
		if (enabled.rename) {
			ActionMenuItem rename = new ActionMenuItem(menu, SWT.PUSH);
			rename.setText("Rena&me Collection...");
			rename.applyStyle();
			
			rename.addSelectionListener(new RenameCollectionListener(this));
		}
		
		if (enabled.clear) {
			ActionMenuItem clear = new ActionMenuItem(menu, SWT.PUSH);
			clear.setText("C&lear " + StringUtils2.pluralize("Collection", !enabled.multiple));
			clear.applyStyle();
			
			clear.addSelectionListener(new ClearCollectionListener(this));
		}
		
		if (enabled.drop) {
			ActionMenuItem drop = new ActionMenuItem(menu, SWT.PUSH);
			drop.setText("D&rop " + StringUtils2.pluralize("Collection", !enabled.multiple));
			drop.applyStyle();
			drop.setAccelerator(SWT.DEL);
			
			drop.addSelectionListener(new DropCollectionListener(this));
			new MenuItem(menu, SWT.SEPARATOR);
		}
		
		if (enabled.addIndex) {
			ActionMenuItem addIndex = new ActionMenuItem(menu, SWT.PUSH);
			addIndex.setText("Add Inde&x...");
			addIndex.applyStyle();
			
			addIndex.addSelectionListener(new AddIndexListener2(this));
		}
		
		if (enabled.addValidator) {
			ActionMenuItem addValidator = new ActionMenuItem(menu, SWT.PUSH);
			addValidator.setText("Add/Edit &Validator...");
			addValidator.applyStyle();
			
			addValidator.addSelectionListener(new AddValidatorListener(this));
		}
		
		if (enabled.addViewHere) {
			ActionMenuItem addView = new ActionMenuItem(menu, SWT.PUSH);
			addView.setText("Add Vie&w Here...");
			addView.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/add_view_tz.png"));
			addView.addSelectionListener(new AddViewHereListener(this));
		}
		
		// This separator is added unconditionally, splitting editing entries from analysis entries
		// even when both groups are hidden.
		new MenuItem(menu, SWT.SEPARATOR);
		
		if (enabled.analyzeSchema) {
			ActionMenuItem schema = new ActionMenuItem(menu, SWT.PUSH);
			schema.setText("&Analyze Schema...");
			schema.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/chart_pie.png"));
			schema.addSelectionListener(new AnalyzeSchemaListener(this));
		}
		
		if (enabled.compare) {
			ActionMenuItem compare = new ActionMenuItem(menu, SWT.PUSH);
			compare.setText("Co&mpare To...");
			compare.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/edit_diff.png"));
			compare.addSelectionListener(new CompareCollectionListener(this));
			
			new MenuItem(menu, SWT.SEPARATOR);
		}	
		
		if (enabled.showOperations) {
			ActionMenuItem showOperations = new ActionMenuItem(menu, SWT.PUSH);
			showOperations.setText("Show Current &Operations");
			showOperations.applyStyle();
			
			showOperations.addSelectionListener(new CollectionOperationsListener(this));
		}
		
		if (enabled.showCollStats) {
			ActionMenuItem showStats = new ActionMenuItem(menu, SWT.PUSH);
			showStats.setText("S&how Collection Statistics");
			showStats.applyStyle();
			
			showStats.addSelectionListener(new CollectionStatsListener(this));
		}
		
		if (enabled.serverInfo) {
			buildServerInfoMenu();
			new MenuItem(menu, SWT.SEPARATOR);
		}
		
		if (enabled.refreshItem) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.setText("Refres&h Selected Item");
			item.applyStyle();
			item.setAccelerator(SWT.MOD1 + 'R');
			
			item.addSelectionListener(new RefreshCollectionListener(this));
		}
	}

	/**
	 * Follows the collection pattern for views. Any non-view clears allViews, and an index does
	 * not return early, so it only blocks the single-view flags. open and edit share one flag,
	 * openAggregation copies it, and copy needs bucket-file database agreement like the collection
	 * state.
	 */
	public ToolState getViewMenuState() {
		ToolState result = new ToolState();
		List<ViewNode> items = new ArrayList<>();
		
		if (tree.isDisposed())
			return result;
		
		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length == 0))
			return result;
		
		DatabaseConnection connection = null;
		boolean allSameServer = true;
		boolean allViews = true;
		boolean copyable = true;
		DatabaseNode database = null;
		for (TreeItem item : selected) {
			if (item.getData() instanceof ConnectionTreeItem) {
				ConnectionTreeItem selection = (ConnectionTreeItem) item.getData();
				if (connection == null)
					connection = selection.getConnection();
				if (connection != selection.getConnection()) 
					allSameServer = copyable = false;
				connection = selection.getConnection();
			}

			if (item.getData() instanceof BucketFileNode) {
				DatabaseNode testDatabase = ((BucketFileNode) item.getData()).getDatabaseNode();
				if (database == null)
					database = testDatabase;
				if (database != testDatabase)
					copyable = false;
			}
			if (item.getData() instanceof ViewNode)
				items.add((ViewNode) item.getData());
			else
				allViews = false;
		}
		
		// Returns the fresh state when no view was selected.
		if (items.size() == 0)
			return result;

		result.intelliShell = allSameServer && allViews && items.size() == 1;
		result.open = result.edit = allSameServer && allViews && items.size() == 1;
		result.openAggregation = result.open;
		result.rename = allSameServer && allViews && items.size() == 1;
		// Copy may cover several views, but all must be on one server and share a database.
		result.copy = copyable && allViews;
		result.export = allSameServer();
		
		result.importData = allSameServer && allViews && (items.size() == 1);
		result.addViewHere = (allSameServer && allViews && (items.size() == 1));
		
		// drop and clear allow several views on one server; clear is set here, but the view
		// builder adds no Clear entry.
		result.drop = result.clear = allSameServer && allViews;
		result.showCollStats = allSameServer && allViews && (items.size() == 1);
		result.showOperations = allSameServer && allViews && (items.size() == 1);
		result.serverInfo = allSameServer && allViews && (items.size() == 1);
		result.analyzeSchema = allSameServer && allViews && (items.size() == 1) && (EditionState.isPro() || EditionState.isEnterprise());
		
		result.serverInfo = allSameServer && allViews && (items.size() == 1);
		result.multiple = items.size() > 1;
		
		return result;
	}
	
	/**
	 * Adds view entries from getViewMenuState. Open View is the default item on Enter. Edit View,
	 * Rename and Add View Here only appear for a single view, and drop accepts several.
	 */
	private void buildViewMenu() {
		ToolState enabled = getViewMenuState();
		
		if (enabled.open) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.applyStyle();
			item.setText("&Open View");
			item.addSelectionListener(new OpenViewListener(this));
			item.setAccelerator(SWT.CR);
			menu.setDefaultItem(item);
			
			item = new ActionMenuItem(menu, SWT.NONE);
			item.applyStyle();
			item.setText("Open &View With Custom Page Size...");
			
			item.addSelectionListener(new OpenViewPageSizeListener(this));
		}
		
		if (enabled.intelliShell) {
			MenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.setText("Open Inte&lliShell");
			item.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/intellishell_gt.png"));
			item.setAccelerator(SWT.MOD1 + 'L');
			item.addSelectionListener(new ViewIntelliShellListener(this));
		}
		
		if (enabled.openAggregation) {
			ActionMenuItem aggregation = new ActionMenuItem(menu, SWT.NONE);
			aggregation.setText("Open &Aggregation Screen");
			aggregation.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/aggregation.png"));
			aggregation.setAccelerator(SWT.F4);
			
			aggregation.addSelectionListener(new ViewAggregationListener(this));
			new MenuItem(menu, SWT.SEPARATOR);
		}
		
		if (enabled.export) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.applyStyle();
			item.setText("&Export " + StringUtils2.pluralize("View", !enabled.multiple) + "...");
			
			item.addSelectionListener(new ExportViewListener(this));
		}

		if (enabled.copy) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.applyStyle();
			item.setText("&Copy " + StringUtils2.pluralize("View", !enabled.multiple));
			item.setAccelerator(SWT.MOD1 + 'C');
			
			item.addSelectionListener(new CopyViewListener(this));
			new MenuItem(menu, SWT.SEPARATOR);
		}
		
		if (enabled.edit) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.applyStyle();
			item.setText("&Edit View");
			item.addSelectionListener(new EditViewListener(this));
		}
		
		if (enabled.rename) {
			ActionMenuItem rename = new ActionMenuItem(menu, SWT.PUSH);
			rename.setText("Rena&me View...");
			rename.applyStyle();
			
			rename.addSelectionListener(new RenameViewListener(this));
		}
		
		if (enabled.drop) {
			ActionMenuItem drop = new ActionMenuItem(menu, SWT.PUSH);
			drop.setText("D&rop " + StringUtils2.pluralize("View", !enabled.multiple));
			drop.applyStyle();
			drop.setAccelerator(SWT.DEL);
			
			drop.addSelectionListener(new DropViewListener(this));
			new MenuItem(menu, SWT.SEPARATOR);
		}
		
		if (enabled.addViewHere) {
			ActionMenuItem addView = new ActionMenuItem(menu, SWT.PUSH);
			addView.setText("Add Vie&w Here...");
			addView.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/add_view_tz.png"));
			addView.addSelectionListener(new ViewAddViewHereListener(this));
			new MenuItem(menu, SWT.SEPARATOR);
		}
		
		if (enabled.analyzeSchema) {
			ActionMenuItem schema = new ActionMenuItem(menu, SWT.PUSH);
			schema.setText("&Analyze Schema...");
			schema.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/chart_pie.png"));
			schema.addSelectionListener(new ViewAnalyzeSchemaListener(this));
			new MenuItem(menu, SWT.SEPARATOR);
		}
		
		if (enabled.showOperations) {
			ActionMenuItem showOperations = new ActionMenuItem(menu, SWT.PUSH);
			showOperations.setText("Show Current &Operations");
			showOperations.applyStyle();
			
			showOperations.addSelectionListener(new ViewOperationsListener(this));
		}
		
		if (enabled.serverInfo) {
			buildServerInfoMenu();
			new MenuItem(menu, SWT.SEPARATOR);
		}
	}

	/**
	 * Bucket state follows the same pattern. allViews here means every selected item is a
	 * BucketNode. The GridFS view and the shell both need exactly one bucket on one server, while
	 * copy and drop accept several.
	 */
	public ToolState getBucketMenuState() {
		ToolState result = new ToolState();
		List<BucketNode> items = new ArrayList<>();
		
		if (tree.isDisposed())
			return result;
		
		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length == 0))
			return result;
		
		DatabaseConnection connection = null;
		boolean allSameServer = true;
		boolean allViews = true;
		boolean copyable = true;
		DatabaseNode database = null;
		for (TreeItem item : selected) {
			if (item.getData() instanceof ConnectionTreeItem) {
				ConnectionTreeItem selection = (ConnectionTreeItem) item.getData();
				if (connection == null)
					connection = selection.getConnection();
				if (connection != selection.getConnection()) 
					allSameServer = copyable = false;
				connection = selection.getConnection();
			}

			if (item.getData() instanceof BucketFileNode) {
				DatabaseNode testDatabase = ((BucketFileNode) item.getData()).getDatabaseNode();
				if (database == null)
					database = testDatabase;
				if (database != testDatabase)
					copyable = false;
			}
			if (item.getData() instanceof BucketNode)
				items.add((BucketNode) item.getData());
			else
				allViews = false;
		}
		
		if (items.size() == 0)
			return result;

		result.intelliShell = allSameServer && allViews && items.size() == 1;
		// openGridFs is tied to the single-bucket shell condition, so the default Open GridFS View
		// entry appears exactly when the shell entry does.
		result.openGridFs = result.intelliShell;
		result.copy = copyable && allViews;
		result.paste = allSameServer && allViews && items.size() == 1 && clipboard.hasViews();
		result.export = allSameServer();

		result.drop = result.clear = allSameServer && allViews;
		result.serverInfo = allSameServer && allViews && items.size() == 1;
		result.multiple = items.size() > 1;
		
		return result;
	}

	/**
	 * Adds bucket entries from getBucketMenuState, with Open GridFS View as the default on Enter.
	 * Server info closes the menu.
	 */
	private void buildBucketMenu() {
		ToolState enabled = getBucketMenuState();
		
		if (enabled.openGridFs) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.applyStyle();
			item.setText("&Open GridFS View");
			item.addSelectionListener(new OpenGridFsViewListener2(this));
			item.setAccelerator(SWT.CR);
			menu.setDefaultItem(item);
		}
		
		if (enabled.export) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.applyStyle();
			item.setText("&Export " + StringUtils2.pluralize("Bucket", !enabled.multiple) + "...");
			
			item.addSelectionListener(new ExportBucketListener(this));
		}

		if (enabled.copy) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.applyStyle();
			item.setText("&Copy " + StringUtils2.pluralize("Bucket", !enabled.multiple));
			item.setAccelerator(SWT.MOD1 + 'C');
			
			item.addSelectionListener(new CopyBucketListener(this));
			new MenuItem(menu, SWT.SEPARATOR);
		}
		
		if (enabled.drop) {
			ActionMenuItem drop = new ActionMenuItem(menu, SWT.PUSH);
			drop.setText("D&rop " + StringUtils2.pluralize("Bucket", !enabled.multiple));
			drop.applyStyle();
			drop.setAccelerator(SWT.DEL);
			
			drop.addSelectionListener(new DropBucketListener(this));
			new MenuItem(menu, SWT.SEPARATOR);
		}
		
		if (enabled.intelliShell) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
			item.setText("Open Inte&lliShell");
			item.applyStyle();
			item.addSelectionListener(new BucketIntelliShellListener(this));
			new MenuItem(menu, SWT.SEPARATOR);
		}
		
		if (enabled.serverInfo) {
			buildServerInfoMenu();
			new MenuItem(menu, SWT.SEPARATOR);
		}
	}
	
	/**
	 * Collects system collections; an index returns the fresh state at once, and any other node
	 * clears allSystemCollections. Copy also needs every selected system collection to report
	 * isCopyable, which copySystemCollections checks as well.
	 */
	public ToolState getSystemCollectionMenuState() {
		ToolState result = new ToolState();
		List<SystemCollectionNode> collections = new ArrayList<>();
		
		if (tree.isDisposed())
			return result;
		
		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length == 0))
			return result;
		
		DatabaseConnection connection = null;
		boolean allSameServer = true;
		boolean copyable = true;
		boolean allSystemCollections = true;
		DatabaseNode database = null;
		for (TreeItem item : selected) {
			if (item.getData() instanceof ConnectionTreeItem) {
				ConnectionTreeItem selection = (ConnectionTreeItem) item.getData();
				if (connection == null)
					connection = selection.getConnection();
				if (connection != selection.getConnection()) 
					allSameServer = copyable = false;
				connection = selection.getConnection();
			}

			if (item.getData() instanceof BucketFileNode) {
				DatabaseNode testDatabase = ((BucketFileNode) item.getData()).getDatabaseNode();
				if (database == null)
					database = testDatabase;
				if (database != testDatabase)
					copyable = false;
			}
			
			if (item.getData() instanceof SystemCollectionNode)
				collections.add((SystemCollectionNode) item.getData());
			else if (item.getData() instanceof IndexNode)
				return result;
			else
				allSystemCollections = false;
		}
		
		if (collections.size() == 0)
			return result;

		// A null connection returns before connection.isVersionAtLeast is called for addViewHere.
		if (connection == null)
			return result;

		// The loop stops at the first node that cannot be copied, since one such node blocks
		// copying the whole selection.
		boolean allCopyable = true;
		for (SystemCollectionNode node : collections)
			if (!node.isCopyable()) {
				allCopyable = false;
				break;
			}
		
		result.intelliShell = allSameServer && allSystemCollections && collections.size() == 1;
		// The stored-functions entry is offered only for a single system collection named
		// system.js.
		result.manageFunctions = result.intelliShell && "system.js".equals(collections.get(0).getName());
		// open and addIndex share the single-system-collection condition; the shell, aggregation
		// and map-reduce flags follow the same one.
		result.open = result.addIndex = allSameServer && allSystemCollections && collections.size() == 1;
		result.openAggregation = result.open;
		result.openMapReduce = result.open;
		result.copy = copyable && allSystemCollections && allCopyable;
		result.export = allSameServer();
		
		result.importData = allSameServer && allSystemCollections && (collections.size() == 1);
		result.addViewHere = (allSameServer && allSystemCollections && (collections.size() == 1)) && connection.isVersionAtLeast(3, 3);
		result.showCollStats = allSameServer && allSystemCollections && (collections.size() == 1);
		result.showOperations = allSameServer && allSystemCollections && (collections.size() == 1);
		result.compare = allSameServer && allSystemCollections && (EditionState.isPro() || EditionState.isEnterprise());
		result.analyzeSchema = allSameServer && allSystemCollections && (collections.size() == 1) && (EditionState.isPro() || EditionState.isEnterprise());
		
		result.refreshItem = allSameServer && allSystemCollections && (collections.size() == 1);
		result.showCollStats = allSameServer && allSystemCollections && (collections.size() == 1);
		result.serverInfo = allSameServer && allSystemCollections && (collections.size() == 1);
		result.multiple = (collections.size()) > 1;
		
		return result;
	}
	
	/**
	 * Adds system-collection entries from getSystemCollectionMenuState. Whenever manageFunctions
	 * is true, open is true too, so Open Collection is added after it and its setDefaultItem call
	 * leaves it as the default on Enter.
	 */
	private void buildSystemCollectionMenu() {
		ToolState enabled = getSystemCollectionMenuState();
		
		if (enabled.manageFunctions) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.setText("&Manage Stored Functions");
			item.applyStyle();
			
			item.addSelectionListener(new ManageFunctionsListener2(this));
			item.setAccelerator(SWT.CR);
			menu.setDefaultItem(item);
			
			new MenuItem(menu, SWT.SEPARATOR);
		}
		
		if (enabled.open) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.applyStyle();
			item.setText("&Open Collection");
			item.addSelectionListener(new OpenCollectionListener2(this));
			item.setAccelerator(SWT.CR);
			menu.setDefaultItem(item);

			item = new ActionMenuItem(menu, SWT.NONE);
			item.applyStyle();
			item.setText("Open Collection With Custom &Page Size...");
			
			item.addSelectionListener(new OpenCollectionPageSizeListener2(this));
		}
		
		if (enabled.intelliShell) {
			MenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.setText("Open Inte&lliShell");
			item.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/intellishell_gt.png"));
			item.setAccelerator(SWT.MOD1 + 'L');
			item.addSelectionListener(new SystemIntelliShellListener(this));
		}
		
		if (enabled.openAggregation) {
			ActionMenuItem aggregation = new ActionMenuItem(menu, SWT.NONE);
			aggregation.setText("Open &Aggregation Screen");
			aggregation.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/aggregation.png"));
			aggregation.setAccelerator(SWT.F4);
			
			aggregation.addSelectionListener(new SystemAggregationListener(this));
		}
		
		if (enabled.openMapReduce) {
			ActionMenuItem open = new ActionMenuItem(menu, SWT.PUSH);
			open.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/map_reduce_tz.png"));
			open.setText("Open &Map-Reduce");
			open.setAccelerator(SWT.MOD1 + 'M');
			
			open.addSelectionListener(new SystemMapReduceListener(this));
			new MenuItem(menu, SWT.SEPARATOR);
		}
		
		if (enabled.export) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.applyStyle();
			item.setText("&Export " + StringUtils2.pluralize("Collection", !enabled.multiple) + " ...");
			
			item.addSelectionListener(new ExportSystemCollectionListener(this));
		}

		if (enabled.importData) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.setText("&Import Data...");
			item.applyStyle();
			
			item.addSelectionListener(new ImportSystemDataListener(this));
		}
		
		if (enabled.copy) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.applyStyle();
			item.setText("&Copy " + StringUtils2.pluralize("Collection", !enabled.multiple));
			item.setAccelerator(SWT.MOD1 + 'C');
			
			item.addSelectionListener(new CopySystemCollectionListener(this));
			new MenuItem(menu, SWT.SEPARATOR);
		}
		
		if (enabled.addIndex) {
			ActionMenuItem addIndex = new ActionMenuItem(menu, SWT.PUSH);
			addIndex.setText("Add Inde&x...");
			addIndex.applyStyle();
			
			addIndex.addSelectionListener(new AddIndexListener(this));
		}
		
		if (enabled.addViewHere) {
			ActionMenuItem addView = new ActionMenuItem(menu, SWT.PUSH);
			addView.setText("Add Vie&w Here...");
			addView.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/add_view_tz.png"));
			addView.addSelectionListener(new AddViewHereListener2(this));
		}
		
		new MenuItem(menu, SWT.SEPARATOR);
		
		if (enabled.analyzeSchema) {
			ActionMenuItem schema = new ActionMenuItem(menu, SWT.PUSH);
			schema.setText("&Analyze Schema...");
			schema.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/chart_pie.png"));
			schema.addSelectionListener(new AnalyzeSchemaListener2(this));
		}
		
		if (enabled.compare) {
			ActionMenuItem compare = new ActionMenuItem(menu, SWT.PUSH);
			compare.setText("Co&mpare To...");
			compare.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/edit_diff.png"));
			compare.addSelectionListener(new CompareListener(this));
			
			new MenuItem(menu, SWT.SEPARATOR);
		}	
		
		if (enabled.showOperations) {
			ActionMenuItem showOperations = new ActionMenuItem(menu, SWT.PUSH);
			showOperations.setText("Show Current &Operations");
			showOperations.applyStyle();
			
			showOperations.addSelectionListener(new ShowOperationsListener2(this));
		}
		
		if (enabled.showCollStats) {
			ActionMenuItem showStats = new ActionMenuItem(menu, SWT.PUSH);
			showStats.setText("S&how Collection Statistics");
			showStats.applyStyle();
			
			showStats.addSelectionListener(new ShowStatisticsListener(this));
		}
		
		if (enabled.serverInfo) {
			buildServerInfoMenu();
			new MenuItem(menu, SWT.SEPARATOR);
		}
		
		if (enabled.refreshItem) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.setText("Refres&h Selected Item");
			item.applyStyle();
			item.setAccelerator(SWT.MOD1 + 'R');
			
			item.addSelectionListener(new RefreshSystemCollectionListener(this));
		}
	}
	
	/**
	 * Folder states accept one folder of their own kind with nothing else selected for almost
	 * every flag, while export comes from allSameServer(). Copy also needs the folder refreshed
	 * with at least one child, the same checks copyBucketChildren makes. Paste needs buckets on
	 * the clipboard.
	 */
	public ToolState getBucketsFolderMenuState() {
		ToolState result = new ToolState();
		
		if (tree.isDisposed())
			return result;

		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length == 0))
			return result;

		List<BucketsFolderNode> listFolders = new ArrayList<>();
		DatabaseConnection connection = null;
		boolean allSameServer = true;
		boolean allFolders = true;
		for (TreeItem item : selected) {
			if (item.getData() instanceof ConnectionTreeItem) {
				ConnectionTreeItem selection = (ConnectionTreeItem) item.getData();
				if (connection == null)
					connection = selection.getConnection();
				if (connection != selection.getConnection()) 
					allSameServer = false;
				connection = selection.getConnection();
			}
			if (item.getData() instanceof BucketsFolderNode) {
				BucketsFolderNode folder = (BucketsFolderNode) item.getData();
				listFolders.add(folder);
			} else {
				allFolders = false;
			}
		}
		
		// Returns the fresh state when no bucket folder was selected.
		if (listFolders.size() == 0)
			return result;

		result.add = listFolders.size() == 1 && allFolders;
		result.intelliShell = listFolders.size() == 1 && allFolders;
		result.copy = listFolders.size() == 1 && allFolders && listFolders.get(0).isRefreshed() && (listFolders.get(0).getNumberOfChildren() > 0);
		result.paste = listFolders.size() == 1 && allFolders && clipboard.hasBuckets();
		result.refresh = (listFolders.size() == 1) && allFolders;
		result.export = allSameServer();

		result.importData = (listFolders.size() == 1) && allFolders;
		result.serverInfo = (listFolders.size() == 1) && allFolders;

		return result;
	}

	/**
	 * Adds bucket-folder entries from getBucketsFolderMenuState; the shell, server info and
	 * refresh each start with their own separator.
	 */
	private void buildBucketsFolderMenu() {
		ToolState enabled = getBucketsFolderMenuState();
		
		if (enabled.add) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
			item.setText("&Add Bucket...");
			item.applyStyle();
			item.addSelectionListener(new AddBucketListener2(this));
		}
		
		if (enabled.copy) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.applyStyle();
			item.setText("&Copy Bucket(s)");
			item.setAccelerator(SWT.MOD1 + 'C');
			item.addSelectionListener(new CopyBucketsListener(this));
		}
		
		if (enabled.paste) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.applyStyle();
			item.setText("&Paste " + clipboard.toString());
			item.setAccelerator(SWT.MOD1 + 'V');
			item.addSelectionListener(new PasteBucketsListener(this));
		}
		
		if (enabled.export) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.applyStyle();
			item.setText("&Export Buckets...");
			item.addSelectionListener(new ExportBucketsListener(this));
		}
		
		if (enabled.intelliShell) {
			new MenuItem(menu, SWT.SEPARATOR);
			ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
			item.setText("Open Inte&lliShell");
			item.applyStyle();
			item.addSelectionListener(new BucketsIntelliShellListener(this));
		}
		
		if (enabled.serverInfo) {
			new MenuItem(menu, SWT.SEPARATOR);
			buildServerInfoMenu();
		}
		
		if (enabled.refresh) {
			new MenuItem(menu, SWT.SEPARATOR);
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.setText("Refres&h Selected Item");
			item.applyStyle();
			item.setAccelerator(SWT.MOD1 + 'R');
			
			item.addSelectionListener(new RefreshBucketsFolderListener(this));
		}
	}
	
	/**
	 * Any non-connection in the selection returns the fresh state at once, and every flag needs
	 * exactly one connection. Export here is the single-connection condition rather than
	 * allSameServer(). For example, two connections selected give a state with every flag unset.
	 */
	public ToolState getConnectionMenuState() {
		ToolState result = new ToolState();
		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length == 0))
			return result;
		
		int connections = 0;
		for (TreeItem item : selected) {
			if (!(item.getData() instanceof ConnectionNode))
				return result;
			connections++;
		}
		
		result.serverInfo = (connections == 1);
		result.showOperations = (connections == 1);
		result.add = (connections == 1);
		
		result.intelliShell = (connections == 1);
		
		result.refreshConnection = (connections == 1);
		result.importData = (connections == 1);
		result.export = (connections == 1);
		
		return result;
	}
	
	/**
	 * Adds connection entries from getConnectionMenuState, starting with the server info cascade.
	 * The Export entry uses ExportAllSelectionListener.
	 */
	private void buildConnectionMenu() {
		ToolState enabled = getConnectionMenuState();

		if (enabled.serverInfo) {
			buildServerInfoMenu();
		}

		if (enabled.showOperations) {
			ActionMenuItem showOperations = new ActionMenuItem(menu, SWT.PUSH);
			showOperations.setText("Show Current &Operations");
			showOperations.applyStyle();

			showOperations.addSelectionListener(new ConnectionOperationsListener(this));
			new MenuItem(menu, SWT.SEPARATOR);
		}

		if (enabled.intelliShell) {
			MenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.setText("Open Inte&lliShell");
			item.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/intellishell_gt.png"));
			item.setAccelerator(SWT.MOD1 + 'L');
			item.addSelectionListener(new ConnectionIntelliShellListener(this));
			new MenuItem(menu, SWT.SEPARATOR);
		}

		if (enabled.add) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
			item.setText("&Add Database...");
			item.applyStyle();
			item.addSelectionListener(new AddDatabaseListener(this));

			new MenuItem(menu, SWT.SEPARATOR);
		}

		if (enabled.refreshConnection) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.setText("Refres&h Selected Item");
			item.applyStyle();
			item.setAccelerator(SWT.MOD1 + 'R');

			item.addSelectionListener(new RefreshConnectionListener(this));
		}

		if (enabled.importData) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.applyStyle();
			item.setText("&Import...");
			item.addSelectionListener(new ImportConnectionListener(this));
		}

		if (enabled.export) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.applyStyle();
			item.setText("&Export...");
			item.addSelectionListener(new ExportAllSelectionListener(this));
		}
	}
	
	/**
	 * Same rules as the bucket folder state, applied to CollectionsFolderNode; paste needs
	 * collections on the clipboard, matching paste()'s folder branch.
	 */
	public ToolState getCollectionsFolderMenuState() {
		ToolState result = new ToolState();
		
		if (tree.isDisposed())
			return result;

		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length == 0))
			return result;

		List<CollectionsFolderNode> listFolders = new ArrayList<>();
		DatabaseConnection connection = null;
		boolean allSameServer = true;
		boolean allFolders = true;
		for (TreeItem item : selected) {
			if (item.getData() instanceof ConnectionTreeItem) {
				ConnectionTreeItem selection = (ConnectionTreeItem) item.getData();
				if (connection == null)
					connection = selection.getConnection();
				if (connection != selection.getConnection()) 
					allSameServer = false;
				connection = selection.getConnection();
			}
			if (item.getData() instanceof CollectionsFolderNode) {
				CollectionsFolderNode folder = (CollectionsFolderNode) item.getData();
				listFolders.add(folder);
			} else {
				allFolders = false;
			}
		}
		
		if (listFolders.size() == 0)
			return result;

		result.add = listFolders.size() == 1 && allFolders;
		result.intelliShell = listFolders.size() == 1 && allFolders;
		result.copy = listFolders.size() == 1 && allFolders && listFolders.get(0).isRefreshed() && (listFolders.get(0).getNumberOfChildren() > 0);
		result.paste = listFolders.size() == 1 && allFolders && clipboard.hasCollections();
		result.refresh = (listFolders.size() == 1) && allFolders;
		result.export = allSameServer();
		
		result.importData = (listFolders.size() == 1) && allFolders;
		result.serverInfo = (listFolders.size() == 1) && allFolders;

		return result;
	}

	/**
	 * Adds collection-folder entries from getCollectionsFolderMenuState, in the same layout as the
	 * bucket folder menu.
	 */
	private void buildCollectionsFolderMenu() {
		ToolState enabled = getCollectionsFolderMenuState();
		
		if (enabled.add) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
			item.setText("&Add Collection...");
			item.applyStyle();
			item.addSelectionListener(new AddCollectionListener2(this));
		}
		
		if (enabled.copy) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.applyStyle();
			item.setText("&Copy Collections");
			item.setAccelerator(SWT.MOD1 + 'C');
			item.addSelectionListener(new CopyCollectionsListener(this));
		}
		
		if (enabled.paste) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.applyStyle();
			item.setText("&Paste " + clipboard.toString());
			item.setAccelerator(SWT.MOD1 + 'V');
			item.addSelectionListener(new PasteCollectionsListener(this));
		}
		
		if (enabled.export) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.applyStyle();
			item.setText("&Export Collections...");
			item.addSelectionListener(new ExportCollectionsFolderListener(this));
		}
		
		if (enabled.importData) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.applyStyle();
			item.setText("&Import Collections...");
			item.addSelectionListener(new ImportCollectionsFolderListener(this));
		}
		
		if (enabled.intelliShell) {
			new MenuItem(menu, SWT.SEPARATOR);
			ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
			item.setText("Open Inte&lliShell");
			item.applyStyle();
			item.addSelectionListener(new CollectionsIntelliShellListener(this));
		}
		
		if (enabled.serverInfo) {
			new MenuItem(menu, SWT.SEPARATOR);
			buildServerInfoMenu();
		}

		if (enabled.refresh) {
			new MenuItem(menu, SWT.SEPARATOR);
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.setText("Refres&h Selected Item");
			item.applyStyle();
			item.setAccelerator(SWT.MOD1 + 'R');
			
			item.addSelectionListener(new RefreshCollectionsFolderListener(this));
		}
	}

	/**
	 * Same rules as the other folder states, applied to ViewsFolderNode. addViewHere backs the
	 * folder's Add View entry, and paste needs views on the clipboard.
	 */
	public ToolState getViewsFolderMenuState() {
		ToolState result = new ToolState();
		
		if (tree.isDisposed())
			return result;

		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length == 0))
			return result;

		List<ViewsFolderNode> listFolders = new ArrayList<>();
		DatabaseConnection connection = null;
		boolean allSameServer = true;
		boolean allFolders = true;
		for (TreeItem item : selected) {
			if (item.getData() instanceof ConnectionTreeItem) {
				ConnectionTreeItem selection = (ConnectionTreeItem) item.getData();
				if (connection == null)
					connection = selection.getConnection();
				if (connection != selection.getConnection()) 
					allSameServer = false;
				connection = selection.getConnection();
			}
			if (item.getData() instanceof ViewsFolderNode) {
				ViewsFolderNode folder = (ViewsFolderNode) item.getData();
				listFolders.add(folder);
			} else {
				allFolders = false;
			}
		}
		
		if (listFolders.size() == 0)
			return result;

		result.addViewHere = listFolders.size() == 1 && allFolders;
		result.intelliShell = listFolders.size() == 1 && allFolders;
		result.copy = listFolders.size() == 1 && allFolders && listFolders.get(0).isRefreshed() && (listFolders.get(0).getNumberOfChildren() > 0);
		result.paste = listFolders.size() == 1 && allFolders && clipboard.hasViews();
		result.refresh = (listFolders.size() == 1) && allFolders;
		result.export = allSameServer();
		
		result.importData = (listFolders.size() == 1) && allFolders;
		result.serverInfo = (listFolders.size() == 1) && allFolders;

		return result;
	}
	
	/**
	 * Adds views-folder entries from getViewsFolderMenuState, in the same layout as the other
	 * folder menus.
	 */
	private void buildViewsFolderMenu() {
		ToolState enabled = getViewsFolderMenuState();
		
		if (enabled.addViewHere) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
			item.setText("&Add View...");
			item.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/add_view_tz.png"));
			item.applyStyle();
			item.addSelectionListener(new AddViewListener2(this));
		}
		
		if (enabled.copy) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.applyStyle();
			item.setText("&Copy Views");
			item.setAccelerator(SWT.MOD1 + 'C');
			item.addSelectionListener(new CopyViewsListener(this));
		}
		
		if (enabled.paste) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.applyStyle();
			item.setText("&Paste " + clipboard.toString());
			item.setAccelerator(SWT.MOD1 + 'V');
			item.addSelectionListener(new PasteViewsListener(this));
		}
		
		if (enabled.export) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.applyStyle();
			item.setText("&Export Views...");
			item.addSelectionListener(new ExportViewsListener(this));
		}
		
		if (enabled.importData) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.applyStyle();
			item.setText("&Import Views...");
			item.addSelectionListener(new ImportViewsListener(this));
		}
		
		if (enabled.intelliShell) {
			new MenuItem(menu, SWT.SEPARATOR);
			ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
			item.setText("Open Inte&lliShell");
			item.applyStyle();
			item.addSelectionListener(new ViewsIntelliShellListener(this));
		}
		
		if (enabled.serverInfo) {
			new MenuItem(menu, SWT.SEPARATOR);
			buildServerInfoMenu();
		}
		
		if (enabled.refresh) {
			new MenuItem(menu, SWT.SEPARATOR);
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.setText("Refres&h Selected Item");
			item.applyStyle();
			item.setAccelerator(SWT.MOD1 + 'R');
			
			item.addSelectionListener(new RefreshViewsFolderListener(this));
		}
	}
	
	/**
	 * The system folder offers no add or copy. Paste needs system collections on the clipboard,
	 * and importData and serverInfo share the single-folder condition.
	 */
	public ToolState getSystemFolderMenuState() {
		ToolState result = new ToolState();
		
		if (tree.isDisposed())
			return result;

		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length == 0))
			return result;

		List<SystemFolderNode> listFolders = new ArrayList<>();
		DatabaseConnection connection = null;
		boolean allSameServer = true;
		boolean allFolders = true;
		for (TreeItem item : selected) {
			if (item.getData() instanceof ConnectionTreeItem) {
				ConnectionTreeItem selection = (ConnectionTreeItem) item.getData();
				if (connection == null)
					connection = selection.getConnection();
				if (connection != selection.getConnection()) 
					allSameServer = false;
				connection = selection.getConnection();
			}
			if (item.getData() instanceof SystemFolderNode) {
				SystemFolderNode folder = (SystemFolderNode) item.getData();
				listFolders.add(folder);
			} else {
				allFolders = false;
			}
		}
		
		if (listFolders.size() == 0)
			return result;

		result.paste = listFolders.size() == 1 && allFolders && clipboard.hasSystemCollections();
		result.refresh = (listFolders.size() == 1) && allFolders;
		result.intelliShell = (listFolders.size() == 1) && allFolders;
		result.export = allSameServer();
		
		result.serverInfo = (listFolders.size() == 1) && allFolders;
		result.importData = result.serverInfo = (listFolders.size() == 1) && allFolders;

		return result;
	}

	/**
	 * Adds system-folder entries from getSystemFolderMenuState: paste, export, import, then the
	 * shell, server info and refresh, each of the last three after a separator.
	 */
	private void buildSystemFolderMenu() {
		ToolState enabled = getSystemFolderMenuState();

		if (enabled.paste) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.applyStyle();
			item.setText("&Paste " + clipboard.toString());
			item.setAccelerator(SWT.MOD1 + 'V');
			item.addSelectionListener(new PasteSystemCollectionsListener(this));
		}

		if (enabled.export) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.applyStyle();
			item.setText("&Export Collections...");
			item.addSelectionListener(new ExportSystemFolderListener(this));
		}

		if (enabled.importData) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.applyStyle();
			item.setText("&Import Collections...");
			item.addSelectionListener(new ImportSystemFolderListener(this));
		}
		
		if (enabled.intelliShell) {
			new MenuItem(menu, SWT.SEPARATOR);
			ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
			item.setText("Open Inte&lliShell");
			item.applyStyle();
			item.addSelectionListener(new SystemFolderIntelliShellListener(this));
		}

		if (enabled.serverInfo) {
			new MenuItem(menu, SWT.SEPARATOR);
			buildServerInfoMenu();
		}

		if (enabled.refresh) {
			new MenuItem(menu, SWT.SEPARATOR);
			ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.setText("Refres&h Selected Item");
			item.applyStyle();
			item.setAccelerator(SWT.MOD1 + 'R');

			item.addSelectionListener(new RefreshSystemFolderListener(this));
		}
	}
	
	/**
	 * Indices on one server can be dropped together, but open, the shell and edit need exactly
	 * one. Edit also excludes special indices, and any special index in the selection turns drop
	 * off.
	 */
	public ToolState getIndexMenuState() {
		ToolState result = new ToolState();
		List<IndexNode> indices = new ArrayList<>();
		if (tree.isDisposed())
			return result;

		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length == 0))
			return result;

		DatabaseConnection connection = null;
		boolean allSameServer = true;
		boolean allIndices = true;
		for (TreeItem item : selected) {
			if (item.getData() instanceof ConnectionTreeItem) {
				ConnectionTreeItem selection = (ConnectionTreeItem) item.getData();
				if (connection == null)
					connection = selection.getConnection();
				if (connection != selection.getConnection()) 
					allSameServer = false;
				connection = selection.getConnection();
			}
			if (item.getData() instanceof IndexNode)
				indices.add((IndexNode) item.getData());
			else
				allIndices = false;
		}
		
		if (indices.size() == 0)
			return result;

		// open backs the Show Properties entry; intelliShell is set but buildIndexMenu adds no
		// shell entry.
		result.open = result.intelliShell = allSameServer && allIndices && indices.size() == 1;
		result.edit = allSameServer && allIndices && indices.size() == 1 && !indices.get(0).isSpecialIndex();
		result.drop = allSameServer && allIndices;
		result.multiple = indices.size() > 1;
		
		// special indices cannot be dropped
		for (IndexNode index : indices) {
			if (index.isSpecialIndex()) {
				result.drop = false;
				break;
			}
		}

		return result;
	}
	
	/**
	 * Modify Index is the default item when allowed. Otherwise Show Properties takes that role,
	 * which is the case for a special index, where edit is false.
	 */
	private void buildIndexMenu() {
		ToolState enabled = getIndexMenuState();

		if (enabled.edit) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
			item.setText("&Modify Index...");
			item.applyStyle();
			
			item.addSelectionListener(new ModifyIndexListener(this));
			menu.setDefaultItem(item);
		}
		
		if (enabled.open) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
			item.setText("&Show Properties");
			item.applyStyle();
			
			item.addSelectionListener(new ShowPropertiesListener(this));
			if (!enabled.edit)
				menu.setDefaultItem(item);
			
			new MenuItem(menu, SWT.SEPARATOR);
		}

		
		if (enabled.drop) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
			item.setText("&Drop " + (enabled.multiple ? "Indices" : "Index"));
			item.setAccelerator(SWT.DEL);
			item.applyStyle();
			
			item.addSelectionListener(new DropIndexListener(this));
		}
		
		new MenuItem(menu, SWT.SEPARATOR);
	}

	/**
	 * Only a single selected replica member enables anything; two or more items return the fresh
	 * state.
	 */
	public ToolState getReplicaMenuState() {
		ToolState result = new ToolState();
		
		if (tree.isDisposed())
			return result;

		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length == 0))
			return result;
		
		if (selected.length > 1)
			return result;
		
		if (selected[0].getData() instanceof ReplicaMemberNode) {
			result.intelliShell = true;
			result.open = true;
		}
		
		return result;
	}
	
	/**
	 * The direct shell entry becomes the default item, and Open Direct Connection follows it.
	 */
	private void buildReplicaMenu() {
		ToolState enabled = getReplicaMenuState();
		
		if (enabled.intelliShell) {
			MenuItem item = new ActionMenuItem(menu, SWT.NONE);
			item.setText("Open Direct Inte&lliShell");
			item.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/intellishell_gt.png"));
			item.setAccelerator(SWT.MOD1 + 'L');
			
			item.addSelectionListener(new OpenDirectIntelliShellListener(this));
			
			menu.setDefaultItem(item);
		}
		
		if (enabled.open) {
			ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
			item.setText("Open Direct Connection");
			item.applyStyle();
			
			item.addSelectionListener(new OpenDirectConnectionListener(this));
			
			new MenuItem(menu, SWT.SEPARATOR);
		}
	}

	/**
	 * Rebuilds the popup on each call. Old items are disposed and a builder is picked from the
	 * first selected node, with SystemCollectionNode tested before CollectionNode. Refresh All and
	 * the color submenu are then added for every selection. A Disconnect entry follows when any
	 * selected node other than a replica member carries a connection.
	 */
	@Override
	protected void fillMenu() {
		// Old items are disposed first; without this, each call would stack a new set of entries
		// under the last.
		for (MenuItem item : menu.getItems())
			item.dispose();
		
		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length == 0))
			return;
		// The cast requires the first selected item's data to be a ConnectionTreeItem.
		ConnectionTreeItem selectedItem = (ConnectionTreeItem) selected[0].getData();
		
		if (selectedItem instanceof SystemCollectionNode)
			buildSystemCollectionMenu();
		else if (selectedItem instanceof CollectionNode)
			buildCollectionMenu();
		else if (selectedItem instanceof DatabaseNode)
			buildDatabaseMenu();
		else if (selectedItem instanceof ConnectionNode)
			buildConnectionMenu();
		else if (selectedItem instanceof ViewNode)
			buildViewMenu();
		else if (selectedItem instanceof IndexNode)
			buildIndexMenu();
		else if (selectedItem instanceof ReplicaMemberNode)
			buildReplicaMenu();
		else if (selectedItem instanceof SystemFolderNode)
			buildSystemFolderMenu();
		else if (selectedItem instanceof CollectionsFolderNode) 
			buildCollectionsFolderMenu();
		else if (selectedItem instanceof ViewsFolderNode) 
			buildViewsFolderMenu();
		else if (selectedItem instanceof BucketsFolderNode) 
			buildBucketsFolderMenu();
		else if (selectedItem instanceof BucketNode) 
			buildBucketMenu();
		
		// Appended after whichever builder ran, so Refresh All is always present for a non-empty
		// selection.
		ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
		item.setText("&Refresh All");
		item.applyStyle();
		item.setAccelerator(SWT.MOD1 + SWT.MOD2 + 'R');
		
		item.addSelectionListener(new ReloadSelectionListener(this));
		
		// The callback colors every selected node, refreshes the viewer and closes all screens.
		// The current color is offered only for a single selection, and null is passed otherwise.
		ColorMenus.addColorMenu(menu, color -> {
			for (TreeItem treeItem : selected) {
				ConnectionTreeItem connectionTreeItem = (ConnectionTreeItem) treeItem.getData();
				connectionTreeItem.setColor(color);
			}
			
			viewer.refresh();
			handler.closeAllScreens();
		}, selected.length == 1 ? ((ConnectionTreeItem) tree.getSelection()[0].getData())::getColor : null);
		
		// Collects the distinct connections behind the selection, leaving out replica members. For
		// example, three collections from one server give one connection and the label Disconnect,
		// while nodes from two servers give Disconnect All.
		Set<DatabaseConnection> reconnect = Arrays.asList(selected).stream()
				.map(Widget::getData)
				.filter(ConnectionTreeItem.class::isInstance)
				.map(ConnectionTreeItem.class::cast)
				.filter(connectionTreeNode -> !(connectionTreeNode instanceof ReplicaMemberNode))
				.map(ConnectionTreeItem::getConnection)
				.collect(Collectors.toSet());
		
		if (!reconnect.isEmpty()) {
			new MenuItem(menu, SWT.SEPARATOR);
			item = new ActionMenuItem(menu, SWT.NONE);
			item.setText(reconnect.size() == 1 ? "Disconnect" : "Disconnect All");
			item.applyStyle();
			item.setStyle(DISCONNECT_MENU_STYLE, false);
			
			item.addSelectionListener(new DisconnectSelectionListener(this));
		}
	}

	/**
	 * Recomputes the connection set from the selection at click time rather than reusing the set
	 * fillMenu built, so it acts on what is selected when invoked.
	 */
	final void disconnect() {
		Set<DatabaseConnection> reconnect = Arrays.asList(tree.getSelection()).stream()
				.map(Widget::getData)
				.filter(ConnectionTreeItem.class::isInstance)
				.map(ConnectionTreeItem.class::cast)
				.filter(connectionTreeNode -> !(connectionTreeNode instanceof ReplicaMemberNode))
				.map(ConnectionTreeItem::getConnection)
				.collect(Collectors.toSet());
		
		// The set holds each connection once, so a connection with many selected nodes is
		// disconnected a single time.
		for (DatabaseConnection connection : reconnect)
			handler.controller.disconnect(connection);
	}
	
	/**
	 * Refreshes the connection of the first selected tree node and passes that node to
	 * refreshConnection as well.
	 */
	public void refreshSelectedConnection() {
		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length == 0))
			return;
		
		Object userData = selected[0].getData();
		if (userData instanceof ConnectionTreeItem) 
			handler.controller.refreshConnection(((ConnectionTreeItem) userData).getConnection(), userData);
	}
	
	/**
	 * Adds a Show Server Info cascade with three entries: charts, status and build info. Callers
	 * decide the separators around it.
	 */
	private void buildServerInfoMenu() {
		ActionMenuItem item = new ActionMenuItem(menu, SWT.CASCADE);
		item.setText("Show Server In&fo");
		item.applyStyle();
		
		Menu serverInfoMenu = new Menu(menu);
		item.setMenu(serverInfoMenu);
		
		MenuItem infoItem = new MenuItem(serverInfoMenu, SWT.PUSH);
		infoItem.setText("Server Status &Charts");
		// The charts entry is always shown but is enabled only when AppProperties reports JavaFX
		// enabled.
		infoItem.setEnabled(AppProperties.INSTANCE.isJavaFxEnabled());
		infoItem.addSelectionListener(new ApplySelectionListener(this));

		infoItem = new MenuItem(serverInfoMenu, SWT.PUSH);
		infoItem.setText("Server Stat&us");
		infoItem.addSelectionListener(new RotateSelectionListener(this));

		infoItem = new MenuItem(serverInfoMenu, SWT.PUSH);
		infoItem.setText("Server &Build Info");
		infoItem.addSelectionListener(new FlipSelectionListener(this));
	}

	/**
	 * True when at least one selected item is a valid CollectionNode or subclass; other items in
	 * the selection do not matter.
	 */
	public boolean hasSelectedCollection() {
		if (tree.isDisposed())
			return false;
		
		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length == 0))
			return false;
		
		return Arrays.stream(selected).anyMatch(item -> 
			(item.getData() instanceof CollectionNode) && !((CollectionNode) item.getData()).isInvalid());
	}

	/**
	 * Returns the valid plain collections of a selection from one server. Any item whose class is
	 * not exactly CollectionNode empties the result, as does a second connection. Null data and
	 * invalid collections are skipped. For example, two valid collections and one invalid one on
	 * the same server give the two valid ones.
	 */
	List<CollectionNode> getSelectedCollections() {
		List<CollectionNode> result = new ArrayList<>();
		if (tree.isDisposed())
			return result;

		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length == 0))
			return Collections.emptyList();
		DatabaseConnection connection = null;
		
		for (TreeItem item : selected) {
			// Null data is skipped before the class test, which would otherwise throw on
			// getClass().
			if (item.getData() == null)
				continue;
				
			// only plain collections, not subclasses such as system collections
			if (!item.getData().getClass().equals(CollectionNode.class))
				return Collections.emptyList();
			
			// Several paths return the immutable Collections.emptyList(), so callers must not add
			// to the result.
			CollectionNode collection = (CollectionNode) item.getData();
			if (collection.isInvalid())
				continue;
			
			result.add(collection);
			if (connection == null)
				connection = collection.getConnection();
			else if (connection != collection.getConnection())
				return Collections.emptyList();
		}
		
		return result;
	}

	/**
	 * Same rules as getSelectedCollections but with instanceof ViewNode, so null data also empties
	 * the result instead of being skipped.
	 */
	List<ViewNode> getSelectedViews() {
		List<ViewNode> result = new ArrayList<>();
		if (tree.isDisposed()) 
			return result;

		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length == 0))
			return Collections.emptyList();
		DatabaseConnection connection = null;
		
		for (TreeItem item : selected) {
			if (!(item.getData() instanceof ViewNode))
				return Collections.emptyList();
			
			ViewNode collection = (ViewNode) item.getData();
			if (collection.isInvalid())
				continue;
			
			result.add(collection);
			if (connection == null)
				connection = collection.getConnection();
			else if (connection != collection.getConnection()) 
				return Collections.emptyList();
		}
		
		return result;
	}

	/**
	 * Same rules for buckets: any non-bucket or a second server gives an empty list, and invalid
	 * buckets are skipped.
	 */
	List<BucketNode> getSelectedBuckets() {
		List<BucketNode> result = new ArrayList<>();
		if (tree.isDisposed())
			return Collections.emptyList();
		
		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length == 0))
			return Collections.emptyList();
		DatabaseConnection connection = null;
		
		for (TreeItem item : selected) {
			if (!(item.getData() instanceof BucketNode))
				return Collections.emptyList();
			
			BucketNode bucket = (BucketNode) item.getData();
			if (bucket.isInvalid())
				continue;
			
			result.add(bucket);
			if (connection == null)
				connection = bucket.getConnection();
			else if (connection != bucket.getConnection()) 
				return Collections.emptyList();
		}
		
		return result;
	}

	/**
	 * Same rules for indices; callers can pass the result to containsSpecialIndex before dropping.
	 */
	List<IndexNode> getSelectedIndices() {
		List<IndexNode> result = new ArrayList<>();
		
		if (tree.isDisposed())
			return Collections.emptyList();

		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length == 0))
			return Collections.emptyList();

		DatabaseConnection connection = null;
		for (TreeItem item : selected) {
			if (!(item.getData() instanceof IndexNode))
				return Collections.emptyList();
			
			IndexNode index = (IndexNode) item.getData();
			if (index.isInvalid())
				continue;
			
			result.add(index);
			if (connection == null)
				connection = index.getConnection();
			else if (connection != index.getConnection())
				return Collections.emptyList();
		}
		
		return result;
	}
	
	/**
	 * True as soon as one index reports isSpecialIndex; an empty list gives false.
	 */
	static boolean containsSpecialIndex(List<IndexNode> indices) {
		for (IndexNode index : indices) {
			if (index.isSpecialIndex())
				return true;
		}
		
		return false;
	}
	
	/**
	 * Returns every selected database when all are databases on one connection, with no validity
	 * filter. Any other node or a second connection clears the list. Unlike the helpers above,
	 * every path returns a mutable ArrayList.
	 */
	List<DatabaseNode> getSelectedDatabases() {
		List<DatabaseNode> result = new ArrayList<>();
		
		if (tree.isDisposed())
			return result;
		
		DatabaseConnection connection = null;

		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length == 0))
			return result;
		
		for (TreeItem item : selected) {
			if (!(item.getData() instanceof DatabaseNode)) {
				result.clear();
				return result;
			}
			DatabaseNode database = (DatabaseNode) item.getData();
			if (connection == null) 
				connection = database.getConnection();
			
			if (connection != database.getConnection()) {
				result.clear();
				return result;
			}
			
			result.add(database);
		}
		
		return result;
	}

	/**
	 * Groups connection tree nodes by connection. Each element is cast to ConnectionTreeItem, so
	 * any other type throws. The code relies on ComputingMap.get handing back a list for every
	 * connection, built by the factory given here. The pairs follow the map's entrySet order.
	 */
	@SuppressWarnings("unchecked")
	List<Pair<DatabaseConnection, List<ConnectionTreeItem>>> groupByServer(Collection<?> list) {
		Map<DatabaseConnection, List<ConnectionTreeItem>> map = new ComputingMap(
				connection -> new ArrayList<ConnectionTreeItem>());
		list.forEach(item -> ((List<ConnectionTreeItem>) map.get(((ConnectionTreeItem) item).getConnection())).add((ConnectionTreeItem) item));
		
		return map.entrySet().stream()
				.map(entry -> new Pair<>(entry.getKey(), entry.getValue()))
				.collect(Collectors.toList());
	}

	/**
	 * Copies a selection of collections from one database. The clipboard is replaced before
	 * validation, so a rejected selection still discards earlier copies. Any non-collection or a
	 * second database clears the list and returns without the hint dialog. Otherwise an info
	 * dialog explains how to paste.
	 */
	public void copyCollections() {
		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length == 0))
			return;

		clipboard = new ClipboardState();

		DatabaseNode previous = null;

		for (TreeItem selection : selected) {
			if (!(selection.getData() instanceof CollectionNode)) {
				clipboard.collections.clear();
				return;
			}
			CollectionNode collection = (CollectionNode) selection.getData();
			// Each collection is added before its database is compared, which is why the mismatch
			// branch must clear the partly filled list.
			clipboard.collections.add(collection);

			if (previous == null)
				previous = collection.getDatabaseNode();
			else if (previous != collection.getDatabaseNode()) {
				clipboard.collections.clear();
				return;
			}
		}

		// Every copy hint passes the same copy_collections key to Dialogs.openInfo, whatever kind
		// was copied.
		Dialogs.openInfo(handler.getShell(), "Copy Collections", "How to copy collections between databases:\n\n" 
				+ "Right-click your target database, then choose \"Paste Collections\".",
				MessageDialog.INFORMATION, "copy_collections", 
				IDialogConstants.OK_LABEL, true);
	}
	
	/**
	 * Follows copyCollections for system collections and also rejects any collection that is not
	 * copyable, again clearing whatever was gathered so far.
	 */
	public void copySystemCollections() {
		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length == 0))
			return;

		clipboard = new ClipboardState();

		DatabaseNode previous = null;

		for (TreeItem selection : selected) {
			if (!(selection.getData() instanceof SystemCollectionNode)) {
				clipboard.systemCollections.clear();
				return;
			}
			SystemCollectionNode collection = (SystemCollectionNode) selection.getData();
			if (!collection.isCopyable()) {
				clipboard.systemCollections.clear();
				return;
			}
			
			clipboard.systemCollections.add(collection);

			if (previous == null)
				previous = collection.getDatabaseNode();
			else if (previous != collection.getDatabaseNode()) {
				clipboard.systemCollections.clear();
				return;
			}
		}

		Dialogs.openInfo(handler.getShell(), "Copy System Collections", "How to copy collections between databases:\n\n" 
				+ "Right-click your target database, then choose \"Paste System Collections\".",
				MessageDialog.INFORMATION, "copy_collections", 
				IDialogConstants.OK_LABEL, true);
	}
	
	/**
	 * Same procedure for views: the clipboard is replaced first, and any non-view or a view from
	 * another database empties the list without the hint.
	 */
	public void copyViews() {
		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length == 0))
			return;

		clipboard = new ClipboardState();

		DatabaseNode previous = null;

		for (TreeItem selection : selected) {
			if (!(selection.getData() instanceof ViewNode)) {
				clipboard.views.clear();
				return;
			}
			ViewNode view = (ViewNode) selection.getData();
			clipboard.views.add(view);

			if (previous == null)
				previous = view.getDatabaseNode();
			else if (previous != view.getDatabaseNode()) {
				clipboard.views.clear();
				return;
			}
		}

		Dialogs.openInfo(handler.getShell(), "Copy Views", "How to copy views between databases:\n\n" 
				+ "Right-click your target database, then choose \"Paste Views\".",
				MessageDialog.INFORMATION, "copy_collections", 
				IDialogConstants.OK_LABEL, true);
	}
	
	/**
	 * Same procedure for buckets; paste() later resolves each bucket to its .files and .chunks
	 * collections through pasteBuckets.
	 */
	public void copyBuckets() {
		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length == 0))
			return;

		clipboard = new ClipboardState();

		DatabaseNode previous = null;
		for (TreeItem selection : selected) {
			if (!(selection.getData() instanceof BucketNode)) {
				clipboard.buckets.clear();
				return;
			}
			BucketNode bucket = (BucketNode) selection.getData();
			clipboard.buckets.add(bucket);

			if (previous == null)
				previous = bucket.getDatabaseNode();
			else if (previous != bucket.getDatabaseNode()) {
				clipboard.buckets.clear();
				return;
			}
		}

		Dialogs.openInfo(handler.getShell(), "Copy Buckets", "How to copy buckets between databases:\n\n" 
				+ "Right-click your target database, then choose \"Paste Buckets\".",
				MessageDialog.INFORMATION, "copy_collections", 
				IDialogConstants.OK_LABEL, true);
	}
	
	/**
	 * Passes the first selected view node itself to openViewData; other node types do nothing.
	 */
	public void openViewData() {
		TreeItem[] selected = tree.getSelection();
		if (ArrayUtils.isEmptyArray(selected))
			return;
		
		if (selected[0].getData() instanceof ViewNode) 
			handler.openViewData((ViewNode) selected[0].getData());
	}
	
	/**
	 * Opens a single bucket file by connection, database name and file name taken from the first
	 * selected node.
	 */
	public void openBucketItem() {
		TreeItem[] selected = tree.getSelection();
		if (ArrayUtils.isEmptyArray(selected))
			return;
		
		if (selected[0].getData() instanceof BucketFileNode) {
			BucketFileNode item = (BucketFileNode) selected[0].getData();
			handler.openBucketFile(item.getConnection(), item.getDatabaseName(), item.getName());
		}
	}

	/**
	 * Routes a copy request by the first selected node and copies only when that kind's state
	 * allows it. Folder nodes copy all their children. SystemCollectionNode is tested before
	 * CollectionNode so a system collection gets the isCopyable check.
	 */
	public void copy() {
		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length == 0))
			return;
		
		if (selected[0].getData() instanceof DatabaseNode) {
			if (getDatabaseMenuState().copy)
				copyDatabase();
		} else if (selected[0].getData() instanceof CollectionsFolderNode) {
			if (getCollectionsFolderMenuState().copy)
				copyCollectionChildren();
		} else if (selected[0].getData() instanceof BucketsFolderNode) {
			if (getBucketsFolderMenuState().copy)
				copyBucketChildren();
		} else if (selected[0].getData() instanceof ViewsFolderNode) {
			if (getViewsFolderMenuState().copy)
				copyViewChildren();
		} else if (selected[0].getData() instanceof SystemCollectionNode) {
			if (getSystemCollectionMenuState().copy)
				copySystemCollections();
		} else if (selected[0].getData() instanceof CollectionNode) {
			if (getCollectionMenuState().copy)
				copyCollections();
		} else if (selected[0].getData() instanceof ViewNode) {
			if (getViewMenuState().copy)
				copyViews();
		} else if (selected[0].getData() instanceof BucketNode) {
			if (getBucketMenuState().copy)
				copyBuckets();
		}
	}
	
	/**
	 * Copies a whole database: exactly one database must be selected and it must not be loading.
	 * The clipboard then holds the node in its database part, which paste() checks before any
	 * list.
	 */
	public void copyDatabase() {
		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length != 1))
			return;
		
		if (selected[0].getData() instanceof DatabaseNode) {
			if (((DatabaseNode) selected[0].getData()).isLoading())
				return;
			
			clipboard = new ClipboardState();
			
			// The node itself is stored, and paste() hands it to pasteDatabase with the target.
			clipboard.database = (DatabaseNode) selected[0].getData();
			
			Dialogs.openInfo(handler.getShell(), "Copy Collections", "How to copy collections between databases:\n\n" 
					+ "Right-click your target database, then choose \"Paste Collections\".",
					MessageDialog.INFORMATION, "copy_collections", 
					IDialogConstants.OK_LABEL, true);
		}
	}
	
	/**
	 * Copies every collection in a collections folder. The folder must be refreshed and have
	 * children, the same conditions as the folder's copy flag.
	 */
	public void copyCollectionChildren() {
		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length != 1))
			return;
		
		if (selected[0].getData() instanceof CollectionsFolderNode) {
			CollectionsFolderNode folder = (CollectionsFolderNode) selected[0].getData();
			if (!folder.isRefreshed())
				return;
			
			if (folder.getNumberOfChildren() == 0)
				return;
			
			clipboard = new ClipboardState();
			
			// The clipboard's collections field is set to the list returned by getChildren.
			clipboard.collections = folder.getChildren();
			
			Dialogs.openInfo(handler.getShell(), "Copy Collections", "How to copy collections between databases:\n\n" 
					+ "Right-click your target database, then choose \"Paste Collections\".",
					MessageDialog.INFORMATION, "copy_collections", 
					IDialogConstants.OK_LABEL, true);
		}
	}
	
	/**
	 * Same as copyCollectionChildren for a buckets folder; the buckets are later pasted through
	 * pasteBuckets.
	 */
	public void copyBucketChildren() {
		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length != 1))
			return;
		
		if (selected[0].getData() instanceof BucketsFolderNode) {
			BucketsFolderNode folder = (BucketsFolderNode) selected[0].getData();
			if (!folder.isRefreshed())
				return;
			
			if (folder.getNumberOfChildren() == 0)
				return;
			
			clipboard = new ClipboardState();
			
			clipboard.buckets = folder.getChildren();
			
			Dialogs.openInfo(handler.getShell(), "Copy Buckets", "How to copy buckets between databases:\n\n" 
					+ "Right-click your target database, then choose \"Paste Buckets\".",
					MessageDialog.INFORMATION, "copy_collections", 
					IDialogConstants.OK_LABEL, true);
		}
	}
	
	/**
	 * Same as copyCollectionChildren for a views folder, filling the clipboard's views part.
	 */
	public void copyViewChildren() {
		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length != 1))
			return;
		
		if (selected[0].getData() instanceof ViewsFolderNode) {
			ViewsFolderNode folder = (ViewsFolderNode) selected[0].getData();
			if (!folder.isRefreshed())
				return;
			
			if (folder.getNumberOfChildren() == 0)
				return;
			
			clipboard = new ClipboardState();
			
			clipboard.views = folder.getChildren();
			
			Dialogs.openInfo(handler.getShell(), "Copy Views", "How to copy views between databases:\n\n" 
					+ "Right-click your target database, then choose \"Paste Views\".",
					MessageDialog.INFORMATION, "copy_collections", 
					IDialogConstants.OK_LABEL, true);
		}
	}

	/**
	 * Reports only copied collections; copyCollectionChildren replaces the list, so the reported
	 * size follows the folder's child list.
	 */
	public boolean hasCopiedCollections() {
		return clipboard.collections.size() > 0;
	}

	/**
	 * True after copyDatabase until the next copy action replaces the clipboard.
	 */
	public boolean hasCopiedDatabase() {
		return clipboard.database != null;
	}

	/**
	 * Refreshes one database or collection through its connection. Exactly one item must be
	 * selected, and nodes without a connection or of other types are ignored.
	 */
	public void refreshSelected() {
		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length != 1))
			return;
		
		Object selectedObject = selected[0].getData();
		if (selectedObject instanceof DatabaseNode) {
			DatabaseNode database = (DatabaseNode) selectedObject;
			DatabaseConnection connection = database.getConnection();
			if (connection != null)
				connection.refreshDatabase(database.getName());
		} else if (selectedObject instanceof CollectionNode) {
			CollectionNode collection = (CollectionNode) selectedObject;
			DatabaseConnection connection = collection.getConnection();
			if (connection != null)
				connection.refreshCollection(collection.getDatabaseName(), collection.getName());
		}
	}

	/**
	 * Opens the status screen at the narrowest scope the first selected node allows. A connection
	 * alone, a database, or a database plus collection for a collection; other database children
	 * resolve to their database. A loading database aborts, and any other node type does nothing.
	 */
	void showSelectedStatus() {
		if (tree.isDisposed())
			return;
		
		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length == 0))
			return;
		
		CollectionNode collection = null;
		DatabaseNode database = null;
		DatabaseConnection connection;
		
		Object selectedObject = selected[0].getData();
		if (selectedObject instanceof ConnectionNode) 
			connection = ((ConnectionNode) selectedObject).getConnection();
		else {
			if (selectedObject instanceof CollectionNode) {
				collection = (CollectionNode) selectedObject;
				database = collection.getDatabaseNode();
			} else if (selectedObject instanceof DatabaseNode) {
				database = (DatabaseNode) selectedObject;
			} else if (selectedObject instanceof DatabaseChildNode) {
				database = ((DatabaseChildNode) selectedObject).getDatabaseNode();
			} else 
				return;
			
			// database is non-null on every path reaching this check, since the remaining branches
			// returned.
			if (database.isLoading())
				return;
			
			// The connection is taken from the database's connection node rather than from the
			// selected node.
			connection = database.getConnectionNode().getConnection();
		}
		
		handler.openStatusScreen(handler.screenTabs, connection, database != null ? database.getName() : null, collection != null ? collection.getName() : null);
	}
	
	/**
	 * Returns the current field, not a copy. The next copy action assigns a new ClipboardState, so
	 * a reference held by a caller no longer matches what paste() uses.
	 */
	public ClipboardState getClipboard() {
		return clipboard;
	}
}
