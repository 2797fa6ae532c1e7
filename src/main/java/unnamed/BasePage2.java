/*
 * A tab page that builds a header row and a ContextNode result tree in its constructor, then
 * leaves reading to subclasses: their refresh fetches data and passes it to showResult, or reports
 * a failure through showError. The header's optional texts hide themselves while empty. Every
 * ResultsCallbacks method that would change documents does nothing, so the tree can only be
 * browsed, while dialogs and asyncExec use this page's shell and display. busy and refreshing are
 * plain flags this class sets for subclasses to consult.
 */
package unnamed;

import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * An information page in a tab: a header with its title, the host, a status line and Refresh,
 * over a read-only tree of the result documents. Subclasses read the result in refresh() and pass
 * it to showResult; busy refuses a second read while one runs.
 */
public abstract class BasePage2 extends Composite implements ResultsCallbacks {

	protected final MainWindow masterPanel;

	/**
	 * May be null; the host text then stays empty and getUserName returns an empty string.
	 */
	protected final DatabaseConnection serverSession;

	/** The page's title in the header. */
	protected Label titleItem;

	protected Text hostText;

	protected Label statusLabel;

	/** A read runs. */
	protected boolean busy;

	/** A refresh was asked for. */
	protected boolean refreshing;

	/** The database the page is about. */
	protected String statsTarget;

	/** The collection the page is about, or null. */
	protected String renameListener;

	protected ContextNode contextNode;

	/** How the result tree shows values; null for the default. */
	protected QueryRenderer treeStyle;

	/** The header, with the database, user and collection a shown result is about (empty unless set). */
	protected Composite container;

	protected Text databaseText;

	protected Label userLabel;

	protected Text userText;

	protected Label collectionLabel;

	protected Text collectionText;

	/** Hears the result tree's expand and collapse; null for none. */
	protected org.eclipse.jface.viewers.ITreeViewerListener treeListener;

	public BasePage2(Composite parent, MainWindow masterPanel, DatabaseConnection serverSession) {
		super(parent, SWT.NONE);
		this.masterPanel = masterPanel;
		this.serverSession = serverSession;
		// Runs inside the constructor, so the overridable steps it calls run before any subclass
		// field initializers do.
		createContents();
	}

	protected void createContents() {
		setLayout(GridLayoutBuilder.fillDefaults().numColumns(1).spacing(0, 0).create());
		createHeader();
		// treeStyle is read only here; a value assigned after construction does not change the
		// tree's renderer.
		contextNode = new ContextNode(this, this, treeStyle, null, AppProperties.INSTANCE);
		contextNode.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		// initResultView and finishContents are hooks: subclasses override them to pick another
		// view or add controls once the tree exists.
		initResultView();
		finishContents();
	}

	/** The title, host and status line with the Refresh button. */
	protected void createHeader() {
		Composite header = new Composite(this, SWT.NONE);
		header.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		// Nine columns, one for each control created below in this order: title, host, database,
		// user label, user, collection label, collection, status and Refresh.
		header.setLayout(GridLayoutBuilder.swtDefaults().numColumns(9).create());
		container = header;
		titleItem = new Label(header, SWT.NONE);
		titleItem.setFont(org.eclipse.jface.resource.JFaceResources.getBannerFont());
		hostText = new Text(header, SWT.READ_ONLY);
		hostText.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		if (serverSession != null) {
			hostText.setText(serverSession.getServerName());
		}
		// The user row stays out of the layout and the collection label hidden until a page shows them.
		databaseText = headerText(header);
		userLabel = new Label(header, SWT.NONE);
		userLabel.setText("User:");
		// exclude(true) keeps the label out of the grid until a subclass clears exclude and lays
		// the header out again.
		userLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).exclude(true).create());
		userText = new Text(header, SWT.READ_ONLY);
		userText.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).exclude(true).create());
		collectionLabel = new Label(header, SWT.NONE);
		collectionLabel.setText("Collection:");
		// Hidden but not excluded, so the label still takes its column while it is invisible.
		collectionLabel.setVisible(false);
		collectionText = headerText(header);
		statusLabel = new Label(header, SWT.NONE);
		statusLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		Button refresh = new Button(header, SWT.PUSH);
		refresh.setText("&Refresh");
		refresh.addListener(SWT.Selection, e -> {
			// Marks a refresh started by the user for the subclass's refresh to see; this class
			// never clears the flag.
			refreshing = true;
			refresh();
		});
	}

	/** A header text that takes room only while it holds text. */
	private static Text headerText(Composite header) {
		Text text = new Text(header, SWT.READ_ONLY);
		text.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).exclude(true).create());
		text.setVisible(false);
		// Keeps exclude and visibility in step with the text: setting "db1" shows the text and
		// gives it a column, setting "" hides it and frees the column at the next layout.
		text.addModifyListener(e -> {
			((org.eclipse.swt.layout.GridData) text.getLayoutData()).exclude = text.getText().isEmpty();
			text.setVisible(!text.getText().isEmpty());
		});
		return text;
	}

	/** A read-only tree of the result. */
	protected void initResultView() {
		// Subclasses override this to choose another view; the default shows ViewMode2.TREE_VIEW.
		contextNode.initView(false, ViewMode2.TREE_VIEW, false, null);
	}

	protected void finishContents() {
	}

	/** Reads the result again. */
	public abstract void refresh();

	/** Sets what the page is about: the database and the collection (or null). */
	public void setTarget(String database, String collection) {
		// Only stores the names; nothing is read or shown until a subclass's refresh uses them.
		this.statsTarget = database;
		this.renameListener = collection;
	}

	public String getDatabase() {
		return statsTarget;
	}

	/** The user the page's connection logs in as; empty when none. */
	public String getUserName() {
		return serverSession == null || serverSession.getUser() == null ? "" : serverSession.getUser().getName();
	}

	/** The collection, the part of a namespace after the database. */
	public String getPrefix() {
		return renameListener;
	}

	public void clearContents() {
		// Skips the tree once it is disposed, as when a reply arrives after the tab was closed.
		if (!contextNode.isDisposed()) {
			contextNode.setDocumentList(null);
		}
	}

	/** Shows the result's documents as the tree's roots; the read is over. */
	public void showResult(ComparedField result, boolean pinned) {
		// A result ends the read that setStatus marked busy, so busy and the status line are
		// cleared together.
		busy = false;
		statusLabel.setText("");
		// An empty host keeps the name already shown from the connection.
		if (!result.getHost().isEmpty()) {
			hostText.setText(result.getHost());
		}
		DocumentList list = result.getResultNode();
		list.setVisible(false);
		contextNode.setDocumentList(list);
	}

	/** The status line; busy while a read runs. */
	public void setStatus(String text, boolean busy, boolean error) {
		// busy is updated even when the label is gone, so the flag stays correct after disposal.
		this.busy = busy;
		if (!statusLabel.isDisposed()) {
			// For example ("Reading", true, false) shows "Reading..."; the error flag is not used
			// here.
			statusLabel.setText(text + (busy ? "..." : ""));
			// Laying out the parent resizes the label to fit the new text.
			statusLabel.getParent().layout();
		}
	}

	/** A failed read: its message is shown under the title. */
	public void setStatus(String title, String error) {
		// Both arguments go on to showError, so the second one becomes the dialog's message.
		showError(title, error);
	}

	public void showError(String title, String message) {
		busy = false;
		if (!statusLabel.isDisposed()) {
			statusLabel.setText("");
		}
		// Opened after the status is cleared, so the status line is empty while the dialog is up.
		Dialogs.openError(getShell(), title, message);
	}

	// The result tree is read-only: its changes and requests go nowhere.

	@Override
	public void onDocumentAdded(Document2 target, TreeViewer viewer) {
	}

	@Override
	public void onDocumentAdded(EmbeddedDocument target, TreeViewer viewer) {
	}

	@Override
	public void onDocumentAdded(ArrayField target, TreeViewer viewer) {
	}

	@Override
	public void onDocumentRemoved(Document2 target, TreeViewer viewer) {
	}

	@Override
	public void onDocumentRemoved(EmbeddedDocument target, TreeViewer viewer) {
	}

	@Override
	public void onDocumentRemoved(ArrayField target, TreeViewer viewer) {
	}

	@Override
	public void setValue(ComparisonNode target, ValueType type, Object value) {
	}

	@Override
	public void addField(ComparisonNode parentObject, List path, int pathStart, String field, ValueType newType,
			Object newValue, FieldAddCallback callback) {
	}

	@Override
	public void renameField(ComparisonNode target, String name) {
	}

	@Override
	public void selectionChanged() {
	}

	@Override
	public void setResult(QueryResult result, boolean showElapsed) {
	}

	@Override
	public void onFetchFailed(String error) {
		// The only tree callback that reaches the user: fetch failures open an error dialog titled
		// "Read".
		showError("Read", error);
	}

	@Override
	public void onNodeChanged(ComparisonNode field) {
	}

	@Override
	public void onNodeRemoved(ComparisonNode field) {
	}

	@Override
	public void notifyChange(ComparisonNode field, ChangeKind kind) {
	}

	@Override
	public void refreshDocument(Document2 document) {
	}

	@Override
	public void asyncExecOnUiThread(Runnable run) {
		// asyncExec queues the runnable, so it runs later even when called from the UI thread.
		getDisplay().asyncExec(run);
	}

	@Override
	public void showInformation(String title, String message) {
		Dialogs.openInformation(getShell(), title, message);
	}

	@Override
	public void showRefreshPrompt(String title, String message, boolean offerRefresh) {
		// offerRefresh is not consulted: every prompt is a plain information dialog.
		Dialogs.openInformation(getShell(), title, message);
	}

	@Override
	public void showRefreshConfirm(String title, String message) {
		Dialogs.openInformation(getShell(), title, message);
	}

	@Override
	public void clearStatus() {
		setStatus("", false, false);
	}

	@Override
	public boolean isCurrentRequest(int reqId) {
		// Every reply counts as current, so none is dropped as stale.
		return true;
	}

	@Override
	public void showInfo(String title, String message) {
		Dialogs.openInformation(getShell(), title, message);
	}

	@Override
	public void showDocumentCount(long count) {
	}

	@Override
	public void onUpdateError(ComparisonNode field, Object oldValue, String error) {
	}

	@Override
	public void onRenameError(ComparisonNode field, String oldName, String error) {
	}

	@Override
	public void replaceDocument(Document2 oldDoc, Document2 newDoc) {
	}

	@Override
	public void onDocumentChanged(Document2 treeChange) {
	}

	@Override
	public DocumentList getDocumentList() {
		// Delegates to contextNode, so callers get the list that showResult or clearContents last
		// gave it.
		return contextNode.getDocumentList();
	}

	@Override
	public BusyDrawable getBusyDrawable() {
		return null;
	}

	@Override
	public void onReset() {
	}
}
