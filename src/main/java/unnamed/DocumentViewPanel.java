/*
 * Read-only panel that shows one document in a tree/table view and offers copy actions and an
 * optional export entry. showDocument wraps the given value, builds a non-editable root holding
 * just that document with a total count of one, and hands it to setResult. setResult resets the
 * request id, clears old results, expands the lone document and moves focus to any control queued
 * by setFocusControl. The context menu wires small listener objects back to copySelection,
 * copyDocuments and exportResults. Export works only after showDocument has stored a document, and
 * the editing and navigation callbacks of the base contract do nothing.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class DocumentViewPanel extends ResultsPanelBase2 implements Exportable {

	/**
	 * Control to focus after the next result is shown; it is cleared once used, so focus moves
	 * only once per request.
	 */
	protected Control focusControl = null;
	/**
	 * Set to false by the constructor before the nav bar is built; this class's createNavBar does
	 * not read it.
	 */
	protected boolean readOnly;
	private final ConnectionManager session;
	/**
	 * Label for the export's source line; when it is null or empty, exportResults fills in a
	 * default and keeps it.
	 */
	protected String sourceName;
	/**
	 * The document last given to showDocument; while it is null, exportResults shows a notice and
	 * refuses to export.
	 */
	private DocumentWrapper exportedDocument = null;
	/**
	 * When true, the export entry is added to the context menu; the flag is read each time the
	 * menu is built.
	 */
	private boolean exportEnabled = false;

	public void setExportEnabled(boolean exportEnabled) {
		this.exportEnabled = exportEnabled;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	/**
	 * Order matters here: the services are stored first, then the nav bar is created before the
	 * view so it takes the first row of the single-column grid and the view, which grabs the spare
	 * space, sits below it. The view is built with the query renderer va; once it exists, the mode
	 * is selected, listeners are bound and the header is created.
	 */
	public DocumentViewPanel(Composite parent, PanelServices services, ViewMode2 mode, QueryRenderer va) {
		super(parent, SWT.NONE, services, va);

		this.operationFactory = services.getOperationFactory();
		this.documentService = services.getDocumentService();
		this.readOnly = false;
		this.session = services.getConnectionManager();

		// One column with no spacing or margins, so the nav bar and the view stack flush against
		// each other.
		setLayout(GridLayoutBuilder.fillDefaults().numColumns(1).equalWidth(false).spacing(0, 0).margins(0, 0).extendedMargins(0, 0, 0, 0).create());

		createNavBar(this, readOnly);

		controller = new ContextNode(this, this, va, null, services.getViewOptions());
		controller.setLayoutData(GridDataBuilder.fillDefaults().align(GridData.FILL, GridData.FILL).span(1, 1).grab(true, true).create());
		controller.initView(true, mode, AppProperties.INSTANCE.isKeysSortOrderAlpha(), AppProperties.INSTANCE.getJsonViewStyle());
		controller.setFocusAdapter(focusAdapter);

		selectView(mode);
		bindTreeListeners();
		createHeader();
	}

	/**
	 * Replaces the base nav bar rather than extending it, since there is no super call: a
	 * three-column strip gets a spacer label that grabs the spare width, then createViewSwitcher
	 * is called; readOnly is ignored.
	 */
	@Override
	protected void createNavBar(Composite parent, boolean readOnly) {
		navBar = new Composite(parent, SWT.NONE);
		navBar.setLayout(GridLayoutBuilder.fillDefaults().numColumns(3).equalWidth(false).spacing(5, 0).margins(0, 0).extendedMargins(0, 5, 5, 5).create());
		navBar.setLayoutData(GridDataBuilder.fillDefaults().align(GridData.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());

		Label spacer = new Label(navBar, SWT.NONE);
		spacer.setLayoutData(GridDataBuilder.defaults().grab(true, false).create());

		createViewSwitcher();
	}

	/**
	 * Shows the key as the only document under a non-editable root with total count 1, and keeps
	 * its wrapper for export, so each call replaces the previous document. An empty key is still
	 * shown, but the table view is then disabled.
	 */
	public void showDocument(ArrayField key) {
		exportedDocument = new DocumentWrapper(key);
		QueryResult root = new SingleDocumentTreeRoot(this, null, null, null);
		root.setDuration(duration);
		root.setTotalCount(1L);
		root.addDocument(exportedDocument);
		setResult(root, false);

		if (key.isEmpty()) {
			controller.getTableView().setEnabled(false);
		}
	}

	/**
	 * The menu's shape follows the selection: one selected item gets four copy entries, several
	 * get two, none gets no copy entries. Each entry has its own listener object that calls back
	 * into this panel.
	 */
	@Override
	protected void buildContextMenu(Menu contextMenu, MenuContext ctx) {
		if (ctx.singleItemSelected) {
			MenuItem copyAsTextItem = new ActionMenuItem(contextMenu, SWT.PUSH);
			copyAsTextItem.setText("Copy Value As Text");
			// MOD1 is Ctrl, or Command on macOS, and MOD2 is Shift.
			copyAsTextItem.setAccelerator(SWT.MOD1 | 'C');
			copyAsTextItem.setImage(imgCopy);
			copyAsTextItem.addSelectionListener(new DocumentCopyAsTextListener(this));

			MenuItem copyValueItem = new ActionMenuItem(contextMenu, SWT.PUSH);
			copyValueItem.setText("Copy Value");
			copyValueItem.setAccelerator(SWT.ALT | SWT.SHIFT | 'C');
			copyValueItem.setImage(imgBlank);
			copyValueItem.addSelectionListener(new DocumentCopyValueListener(this));

			MenuItem copyFieldItem = new ActionMenuItem(contextMenu, SWT.PUSH);
			copyFieldItem.setText("Copy Field");
			copyFieldItem.setAccelerator(SWT.MOD1 | SWT.ALT | 'C');
			copyFieldItem.setImage(imgBlank);
			copyFieldItem.addSelectionListener(new DocumentCopyFieldListener(this));

			MenuItem copyDocumentItem = new ActionMenuItem(contextMenu, SWT.PUSH);
			copyDocumentItem.setText("Copy Document");
			copyDocumentItem.setAccelerator(SWT.MOD1 | SWT.MOD2 | 'C');
			copyDocumentItem.setImage(imgCopyMultiple);
			copyDocumentItem.addSelectionListener(new DocumentCopyDocumentListener(this));
		} else if (ctx.multipleItemsSelected) {
			// Copy Selected Items makes the same field copy as Copy Field, but takes the MOD1+C
			// accelerator that Copy Value As Text uses for a single item.
			MenuItem copySelectedItemsItem = new ActionMenuItem(contextMenu, SWT.PUSH);
			copySelectedItemsItem.setText("Copy Selected Items");
			copySelectedItemsItem.setAccelerator(SWT.MOD1 | 'C');
			copySelectedItemsItem.setImage(imgCopy);
			copySelectedItemsItem.addSelectionListener(new DocumentCopySelectedItemsListener(this));

			MenuItem copySelectedDocumentsItem = new ActionMenuItem(contextMenu, SWT.PUSH);
			copySelectedDocumentsItem.setText("Copy Selected Documents");
			copySelectedDocumentsItem.setAccelerator(SWT.MOD1 | SWT.MOD2 | 'C');
			copySelectedDocumentsItem.setImage(imgCopyMultiple);
			copySelectedDocumentsItem.addSelectionListener(new DocumentCopySelectedDocumentsListener(this));

		}

		// The export entry is added after a separator whatever the selection, even when nothing is
		// selected.
		if (exportEnabled) {
			new MenuItem(contextMenu, SWT.SEPARATOR);

			MenuItem exportItem = new ActionMenuItem(contextMenu, SWT.PUSH);
			exportItem.setText("Export Documents");
			exportItem.setImage(imgBlank);
			exportItem.addSelectionListener(new DocumentExportListener(this));
		}
	}

	public void setFocusControl(Control value) {
		this.focusControl = value;
	}

	/**
	 * fieldEntry must not be null, because it is used before the check below. Both the panel's and
	 * the result's request ids are reset to 0 and the old results are cleared before the base
	 * class shows the new root.
	 */
	@Override
	public void setResult(QueryResult fieldEntry, boolean columnsUpdated) {
		requestId = 0;
		fieldEntry.setRequestId(0);
		clearResults();
		super.setResult(fieldEntry, columnsUpdated);
		// Exactly one document gets its tree node expanded so its fields are visible at once; with
		// none or several, nodes stay collapsed.
		if (fieldEntry != null && fieldEntry.getDocuments().size() == 1) {
			// expand the single root node
			controller.getTreeView().getTreeViewer().setExpandedState(fieldEntry.getDocuments().getFirst(), true);
		}
		// A queued focus request is honoured once and then dropped; a disposed control is skipped
		// and left in the field.
		if (focusControl != null && !focusControl.isDisposed()) {
			focusControl.setFocus();
			focusControl = null;
		}
	}

	/**
	 * Exports the single shown document through a sourceless export controller. It passes a source
	 * label, a supplier that returns the one-element list, the connection manager as format
	 * supplier, a schema scanner as writer and exportWith as status listener. Returns false after
	 * a notice when no document has been shown.
	 */
	@Override
	public boolean exportResults() {
		// The default replaces a null or empty name and is kept, so this and later exports label
		// the source as "Source: Aggregation pipeline results".
		if (sourceName == null || sourceName.isEmpty())
			sourceName = String.format("Aggregation pipeline results");
		if (exportedDocument == null) {
			Dialogs.openInformation(getShell(), "Warning", "No documents to export.");
			return false;
		}
		// A fresh one-element list is built for each export, and the supplier lambda returns this
		// same list every time it is asked.
		List<DocumentWrapper> list = new ArrayList<>();
		list.add(exportedDocument);
		return new ExportController(this, documentService, operationFactory)
			.setSourceless(true)
			.setSourceLabel(String.format("Source: %s", sourceName)::toString)
			.setListSource(() -> list, null)
			.setQueryFilterActive(true)
			.setIncludeIndexes(false)
			.setFormatSupplier(() -> session)
			.setWriterSupplier(DefaultSchemaScanner::new)
			.setStatusListener((Consumer<ExportMode>) this::exportWith)
			.exportResults();
	}

	/**
	 * The editing, navigation and selection callbacks of the base contract are deliberately empty
	 * in this read-only panel.
	 */
	@Override
	public void updateDocuments(boolean all) {
	}
	@Override
	public void removeDocuments(boolean all) {
	}
	@Override
	public void followReference(ComparisonNode node, List referenceFields, int limit, String currentDb, ValueType valueType, Object referenceId, ReferenceCallback collectionName) {
	}
	@Override
	public void showPath(ComparisonNode node, String path) {
	}
	@Override
	public void updateValue(ComparisonNode node, ValueType valueType, Object value) {
	}
	@Override
	public void viewDocumentJson() {
	}
	@Override
	public void showDocumentDetails() {
	}
	@Override
	public void insertDocument() {
	}
	@Override
	public void deleteDocument() {
	}
	@Override
	public void addField() {
	}
	@Override
	public void renameFieldDialog() {
	}
	@Override
	public void removeItem() {
	}
	@Override
	public void removeSelectedItems() {
	}
	@Override
	public void pasteDocuments() {
	}
	@Override
	public void editValue() {
	}
	@Override
	public void editDocumentJson() {
	}
	@Override
	public void addSubField() {
	}
	@Override
	public void addElement() {
	}
	@Override
	public void addTableColumn() {
	}
	@Override
	public void selectionChanged() {
	}
}
