/*
 * Read-only panel that shows a caller-supplied list of documents in a paged tree/table view, with
 * copy actions, an optional export entry and a skip-to-last-page button. setDocuments keeps the
 * list, wraps it in a non-editable root and passes it to setResult. setResult resets the request
 * id, expands a lone document and moves focus to any queued control. Export reads the same stored
 * list, and each context-menu entry routes through a small listener object back to this panel. The
 * editing and navigation callbacks of the base contract do nothing.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;

public class PagedDocumentsPanel extends ResultsPanelBase2 implements Exportable {

	/**
	 * Control to focus after the next result is shown; it is cleared once used.
	 */
	protected Control focusControl = null;
	/**
	 * The list last passed to setDocuments, kept by reference and read by exportResults; it starts
	 * empty, so export refuses to run until documents arrive.
	 */
	protected List documents = new ArrayList();
	/**
	 * Stored from the constructor argument and passed on to createNavBar.
	 */
	protected boolean readOnly;
	private final ConnectionManager session;
	/**
	 * When true, the export entry is added to the context menu; the flag is checked each time the
	 * menu is built.
	 */
	protected boolean exportEnabled = false;
	/**
	 * Starts empty so exportResults substitutes its default label; it must not be set to null,
	 * because exportResults calls isEmpty on it.
	 */
	private String sourceName = "";

	public void setExportEnabled(boolean exportEnabled) {
		this.exportEnabled = exportEnabled;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	/**
	 * The page size starts from the app property for the initial number of documents. The nav bar
	 * is created before the view, so the view takes the grid row below it, and the view is built
	 * with the base class's valueFormatter before the mode, listeners and header are set up.
	 */
	public PagedDocumentsPanel(Composite parent, PanelServices services, ViewMode2 mode, boolean readOnly) {
		super(parent, SWT.NONE, services);
		session = services.getConnectionManager();
		this.operationFactory = services.getOperationFactory();
		this.documentService = services.getDocumentService();
		this.readOnly = readOnly;
		this.pageSize = AppProperties.INSTANCE.getInitNumDocsInDocsView();
		// Default one-column grid with all spacing and margins at zero.
		setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).spacing(0, 0).extendedMargins(0, 0, 0, 0).create());
		createNavBar(this, readOnly);
		controller = new ContextNode(this, this, valueFormatter, null, services.getViewOptions());
		controller.setLayoutData(GridDataBuilder.fillDefaults().align(GridData.FILL, GridData.FILL).span(1, 1).grab(true, true).create());
		controller.initView(true, mode, AppProperties.INSTANCE.isKeysSortOrderAlpha(),
				AppProperties.INSTANCE.getJsonViewStyle());
		controller.setFocusAdapter(focusAdapter);
		selectView(mode);
		bindTreeListeners();
		createHeader();
	}

	/**
	 * Toolbar button that jumps to the final page through SkipToLastPageListener.
	 */
	private ToolItem lastPageItem;

	@Override
	protected void createNavBar(Composite parent, boolean readOnly) {
		// The base nav bar is built first; the last-page item is then appended to toolBar, after
		// the base items.
		super.createNavBar(parent, readOnly);

		lastPageItem = new ToolItem(toolBar, SWT.PUSH);
		lastPageItem.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/ff_tz.png"));
		lastPageItem.setToolTipText("Skip to last page");
		lastPageItem.addSelectionListener(new SkipToLastPageListener(this));
	}

	/**
	 * Wraps the list in a fresh read-only root with skip 0, limit 0 and a total count equal to the
	 * list size (120 documents give a total of 120), adds every document, and shows it with
	 * columns flagged as updated.
	 */
	public void setDocuments(List docs) {
		documents = docs;
		QueryResult root = new PagedDocumentTreeRoot(this, null, null, null);
		root.setDuration(duration);
		root.setSkip(0);
		root.setLimit(0);
		root.setTotalCount(docs.size());
		root.getDocuments().addAll(docs);
		setResult(root, true);
	}

	/**
	 * The menu has the same shape as in the single-document panel: four copy entries for one
	 * selected item, two for several and none otherwise, each wired through its own listener
	 * object.
	 */
	@Override
	protected void buildContextMenu(Menu contextMenu, MenuContext ctx) {
		if (ctx.singleItemSelected) {
			MenuItem copyAsTextItem = new ActionMenuItem(contextMenu, SWT.PUSH);
			copyAsTextItem.setText("Copy Value As Text");
			// MOD1 is Ctrl, or Command on macOS, and MOD2 is Shift; MOD1+C is also used by Copy
			// Selected Items when several items are selected.
			copyAsTextItem.setAccelerator(SWT.MOD1 | 'C');
			copyAsTextItem.setImage(imgCopy);
			copyAsTextItem.addSelectionListener(new PagedCopyAsTextListener(this));

			MenuItem copyValueItem = new ActionMenuItem(contextMenu, SWT.PUSH);
			copyValueItem.setText("Copy Value");
			copyValueItem.setAccelerator(SWT.ALT | SWT.SHIFT | 'C');
			copyValueItem.setImage(imgBlank);
			copyValueItem.addSelectionListener(new PagedCopyValueListener(this));

			MenuItem copyFieldItem = new ActionMenuItem(contextMenu, SWT.PUSH);
			copyFieldItem.setText("Copy Field");
			copyFieldItem.setAccelerator(SWT.MOD1 | SWT.ALT | 'C');
			copyFieldItem.setImage(imgBlank);
			copyFieldItem.addSelectionListener(new PagedCopyFieldListener(this));

			MenuItem copyDocumentItem = new ActionMenuItem(contextMenu, SWT.PUSH);
			copyDocumentItem.setText("Copy Document");
			copyDocumentItem.setAccelerator(SWT.MOD1 | SWT.MOD2 | 'C');
			copyDocumentItem.setImage(imgCopyMultiple);
			copyDocumentItem.addSelectionListener(new PagedCopyDocumentListener(this));
		} else if (ctx.multipleItemsSelected) {
			MenuItem copySelectedItemsItem = new ActionMenuItem(contextMenu, SWT.PUSH);
			copySelectedItemsItem.setText("Copy Selected Items");
			copySelectedItemsItem.setAccelerator(SWT.MOD1 | 'C');
			copySelectedItemsItem.setImage(imgCopy);
			copySelectedItemsItem.addSelectionListener(new PagedCopySelectedItemsListener(this));

			MenuItem copySelectedDocumentsItem = new ActionMenuItem(contextMenu, SWT.PUSH);
			copySelectedDocumentsItem.setText("Copy Selected Documents");
			copySelectedDocumentsItem.setAccelerator(SWT.MOD1 | SWT.MOD2 | 'C');
			copySelectedDocumentsItem.setImage(imgCopyMultiple);
			copySelectedDocumentsItem.addSelectionListener(new PagedCopySelectedDocumentsListener(this));
		}

		// The export entry is added after a separator whatever the selection.
		if (exportEnabled) {
			new MenuItem(contextMenu, SWT.SEPARATOR);

			MenuItem exportItem = new ActionMenuItem(contextMenu, SWT.PUSH);
			exportItem.setText("Export Documents");
			exportItem.setImage(imgBlank);
			exportItem.addSelectionListener(new PagedExportListener(this));
		}
	}

	/**
	 * Exports the whole stored list through a sourceless export controller. The fields supplier
	 * yields at most the first 50 documents (a 10-document list gives all 10, a 200-document list
	 * gives 50), the current selection and its count come from the view's getters, and exportWith
	 * receives status updates.
	 */
	@Override
	public boolean exportResults() {
		// An empty name is replaced and kept, so the label reads "Source: Aggregation pipeline
		// results".
		if (sourceName.isEmpty())
			sourceName = "Aggregation pipeline results";
		// Before setDocuments, or for an empty list, the user gets a notice and false is returned.
		if (documents.isEmpty()) {
			Dialogs.openInformation(getShell(), "Warning", "No documents to export.");
			return false;
		}
		return new ExportController(this, documentService, operationFactory)
			.setFormatSupplier(() -> session)
			.setSourceLabel(String.format("Source: %s", sourceName)::toString)
			.setSourceless(true)
			.setQueryFilterActive(true)
			.setFieldsSupplier(() -> (List) documents.stream().limit(50L).collect(Collectors.toList()))
			.setListSource(() -> documents, null)
			.setIncludeIndexes(false)
			.setSelection(controller::getSelectedItems, controller::getSelectionCount)
			.setStatusListener((Consumer<ExportMode>) this::exportWith)
			.setWriterSupplier(DefaultSchemaScanner::new)
			.exportResults();
	}

	public void setFocusControl(Control value) {
		this.focusControl = value;
	}

	/**
	 * fieldEntry must not be null, because it is used before the check below. Unlike the
	 * single-document panel, old results are not cleared first; the root goes straight to the base
	 * class.
	 */
	@Override
	public void setResult(QueryResult fieldEntry, boolean columnsUpdated) {
		requestId = 0;
		fieldEntry.setRequestId(0);
		super.setResult(fieldEntry, columnsUpdated);
		// Exactly one document gets its tree node expanded; with several, nodes stay collapsed.
		if (fieldEntry != null && fieldEntry.getDocuments().size() == 1) {
			// expand the single root node
			controller.getTreeView().getTreeViewer().setExpandedState(fieldEntry.getDocuments().getFirst(), true);
		}
		// Focus moves once to a queued control that is still alive; a disposed one is skipped and
		// left queued.
		if (focusControl != null && !focusControl.isDisposed()) {
			focusControl.setFocus();
			focusControl = null;
		}
	}

	/**
	 * The editing, navigation and selection callbacks of the base contract are empty in this
	 * read-only panel.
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
