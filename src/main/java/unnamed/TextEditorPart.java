/*
 * Builds a collection tab on QueryPanel. The constructor lays out the query bar, the history
 * toolbar, the paging controls and a ContextNode holding the views, picks the default view from
 * AppProperties and sets the page size, but runs no query; start runs the first page. Following a
 * reference resolves a target database and collection, either from a DBRef or through
 * FollowReferenceDialog, opens that collection through the main window and reruns its query
 * filtered to the id. Several view commands map directly onto QueryPanel methods.
 */
package unnamed;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * The collection tab: the query bar (query, projection, sort, skip, limit, history and
 * bookmarks), the paging and document toolbar, the tree, table and JSON views of the page and the
 * status bar. Every document, field and element command of the views works on the collection.
 */
public class TextEditorPart extends QueryPanel {

	private final PanelServices services;

	public TextEditorPart(Composite parent, PanelServices services, DatabaseConnection connection, String database,
			String collection, int pageSize) {
		super(parent, SWT.NONE, services, connection);
		this.services = services;
		// These inherited fields are set before any of the panel's widgets are created.
		this.database = database;
		this.collection = collection;
		this.pageSize = pageSize;
		setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).spacing(0, 0).create());

		createQueryPanel(this, false, true);
		createHistoryToolBar((Composite) this.queryText.getParent());
		// The projection, sort, skip and limit rows start shown when the inherited flag is set.
		if (this.projectionVisible) {
			setProjectionVisible(true);
		}
		createPagingControls(this);
		ViewMode2 mode = AppProperties.INSTANCE.getDefCollView();
		// The ContextNode is this tab's view container; TableSorter.getSelectedArray casts the
		// table's parent to it.
		controller = new ContextNode(this, this, valueFormatter, null, services.getViewOptions());
		controller.setLayoutData(GridDataBuilder.fillDefaults().align(GridData.FILL, GridData.FILL).span(1, 1).grab(true, true).create());
		controller.initView(true, mode, AppProperties.INSTANCE.isKeysSortOrderAlpha(), AppProperties.INSTANCE.getJsonViewStyle());
		controller.setFocusAdapter(focusAdapter);
		// With no saved default, the tree view is selected.
		selectView(mode == null ? ViewMode2.TREE_VIEW : mode);
		bindTreeListeners();
		createHeader();
		setPageSize(pageSize);
	}

	public PanelServices getServices() {
		return services;
	}

	/** The tab's title: "collection @ database". */
	public String getTitle() {
		return collection + " @ " + database;
	}

	/** Field edits may also apply to the documents the current query matches. */
	@Override
	public String getCollectionForNewDocs() {
		return getQueryContext();
	}

	/** Opens the referenced document: a DBRef's collection, or for an id the collection chosen for it. */
	@Override
	public void followReference(ComparisonNode node, List referenceFields, int limit, String currentDb, ValueType valueType,
			Object referenceId, ReferenceCallback collectionName) {
		// Defaults are the current database, this tab's collection and the reference value itself
		// as the id.
		String targetDb = currentDb;
		String targetCollection = this.collection;
		Object id = referenceId;
		if (referenceId instanceof com.mongodb.DBRef) {
			com.mongodb.DBRef ref = (com.mongodb.DBRef) referenceId;
			targetCollection = ref.getCollectionName();
			// A DBRef without a database stays in currentDb.
			if (ref.getDatabaseName() != null) {
				targetDb = ref.getDatabaseName();
			}
			id = ref.getId();
		} else {
			// A plain id does not name its collection, so the user picks one. The dialog starts
			// from the last choice in refDatabase and refCollection, or from this tab's database
			// and collection when those are empty.
			FollowReferenceDialog dialog = new FollowReferenceDialog(getShell(), connection,
					valueFormatter.getFragmentFactory().createFragment(referenceId).text,
					refDatabase.isEmpty() ? database : refDatabase, refCollection.isEmpty() ? collection : refCollection);
			// Any dialog result other than 0 returns without opening anything.
			if (dialog.open() != 0) {
				return;
			}
			// The choice is kept for the next reference followed from this tab.
			targetDb = refDatabase = dialog.getDatabase();
			targetCollection = refCollection = dialog.getCollection();
		}
		// The callback receives the target collection before the tab opens.
		if (collectionName != null) {
			collectionName.onReference(targetCollection);
		}
		MainWindow window = services.getMainWindow();
		TextEditorPart part = window.openCollection(connection, targetDb, targetCollection);
		if (part != null) {
			// The new tab has started reading all documents: cancel that read for the reference's.
			part.clearStatus();
			// The id is rendered through the fragment factory, so a fragment text of 42 gives the
			// query { _id: 42 }.
			part.setQueryText("{ _id: " + valueFormatter.getFragmentFactory().createFragment(id).text + " }");
			// Both the text and queryJson hold the filter before the run, which uses the new tab's
			// own page size and skip 0.
			part.queryJson = part.getQueryText();
			part.runQueryPage(part.pageSize, 0);
		}
	}

	/** Selects the node under the dotted path in the tree view. */
	@Override
	public void showPath(ComparisonNode node, String path) {
		// Only embedded documents can resolve a path; any other node, or a path getField does not
		// find, leaves the selection unchanged.
		ComparisonNode target = node instanceof EmbeddedDocument ? ((EmbeddedDocument) node).getField(path) : null;
		if (target != null) {
			// Switches to the tree view first, since the node is selected there.
			selectTreeView();
			controller.selectNode(target);
		}
	}

	@Override
	public void updateValue(ComparisonNode node, ValueType valueType, Object value) {
		setValue(node, valueType, value);
	}

	@Override
	public void viewDocumentJson() {
		viewDocumentJsonDialog();
	}

	@Override
	public void showDocumentDetails() {
		viewDocumentJsonDialog();
	}

	/** Edit Value of an id offers to pick the collection it points to first. */
	@Override
	protected void onFieldEdited(ComparisonNode target) {
		editValue();
	}

	/** Runs the query of the tab as it was opened: all documents, first page. */
	public void start() {
		runQueryPage(pageSize, 0);
	}
}
