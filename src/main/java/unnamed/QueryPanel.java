/*
 * Shows a query entry area above a paged result view, sends the user's find, findOne, count and
 * explain requests to documentService, and keeps query history, bookmarks and a document count in
 * step with them. The projection, sort, skip and limit fields are created and disposed on demand.
 * While they are hidden, their text lives in the matching *Default fields, and every getter and
 * setter reads or writes whichever of the two currently holds the value. Each request method
 * refuses to start while busy is set, stores the id the service returns in requestId, and only
 * then sets busy and pendingRefresh. Results and count callbacks that carry any other id are
 * discarded as stale. Requests send queryJson rather than the query widget's text, while
 * buildFindString reads the widget.
 */
package unnamed;

import java.text.NumberFormat;
import java.util.Locale;

import org.apache.commons.lang3.math.NumberUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

/**
 * getExtraData and isSortable return fixed values here and are protected, so subclasses can
 * override them. The widget-building methods expect optionsComposite and headerComposite to exist
 * before they run.
 */
public abstract class QueryPanel extends ResultsPanelBase2 implements Exportable {
	/**
	 * Query string sent with every find, findOne, count and explain request and stored in history
	 * entries. It is compared with lastRunQueryJson to detect that the query changed since the
	 * last run.
	 */
	protected String							queryJson				= "";
	/**
	 * Copy of queryJson taken only after a find or findOne request was submitted without throwing.
	 * refresh compares against it.
	 */
	protected String							lastRunQueryJson		= "";
	/**
	 * Once true, getQueryContext returns queryJson unchanged instead of pretty-printing it first.
	 */
	protected boolean							queryJsonLoaded			= false;

	/**
	 * Created by createQueryRow and never null-checked by getQueryText or setQueryText, so those
	 * must not run before the query row exists.
	 */
	protected Text								queryText				= null;
	Text										projectionText			= null;
	/**
	 * Holds the projection while its widget is absent. It seeds the widget when the widget is
	 * created and receives the widget's text when the widget is disposed.
	 */
	private String								projectionDefault		= "{}";
	Text										sortText				= null;
	private String								sortDefault				= "{}";
	/**
	 * Refreshed from every non-explain result in setResult. addTableColumn refuses to add a column
	 * while it is true.
	 */
	protected boolean							resultHasProjection		= false;

	protected Text								skipText				= null;
	/**
	 * An empty value reads back as 0 through getSkip, because NumberUtils.toInt returns the given
	 * default for text that does not parse.
	 */
	protected String							skipDefault				= "";
	protected Text								limitText				= null;
	protected String							limitDefault			= "";
	protected Label								skipLabel;
	protected Label								limitLabel;

	private Label								projectionLabel;
	private Label								sortLabel;

	protected Composite							optionsComposite;

	protected Menu								historyMenu;

	ToolItem									bookmarkItem;
	/**
	 * Bookmark matching the last query run from a panel that has the history toolbar, or null. It
	 * selects the filled or empty star image.
	 */
	QueryHistoryEntry							bookmarkedQuery			= null;
	ToolBar										queryToolBar			= null;
	ToolItem									runItem;
	private ToolItem							editItem;

	/**
	 * Initialised from AppProperties in createQueryRow, but only setProjectionVisible actually
	 * creates or removes the option widgets.
	 */
	boolean										projectionVisible;
	private ToolItem							toggleOptionsItem;
	private Label								optionsSeparatorLabel;
	/**
	 * Vertical indent for the skip, limit and separator rows: 5 on Mac when the query builder is
	 * shown, otherwise 0.
	 */
	protected int								optionsIndent			= 0;

	private ToolItem							lastPageItem;
	private ToolItem							countItem;

	/**
	 * Last count shown in the header, or null when none is shown. It decides whether the
	 * copy-value menu item is enabled.
	 */
	Long										documentCount			= null;

	private MenuItem							copyValueItem;

	public QueryPanel(final Composite parent, final int style,
			final PanelServices cc, final DatabaseConnection dbs) {
		super(parent, style, cc, dbs);
		// Loads the shared history and bookmark stores before any toolbar or run method reads
		// them.
		QueryHistoryEntry.initHistory();
		QueryHistoryEntry.initBookmarks();
	}

	public ToolBar getQueryToolBar() {
		return this.queryToolBar;
	}

	/**
	 * Does nothing until createHistoryToolBar has built the toolbar, so panels without it never
	 * touch bookmarkItem. A null entry shows the empty star and a found bookmark shows the filled
	 * one.
	 */
	private void updateBookmarkButton(final QueryHistoryEntry hpe) {
		if (this.queryToolBar == null) {
			return;
		}
		this.bookmarkedQuery = hpe;
		this.bookmarkItem.setToolTipText("Bookmark current query");
		if (this.bookmarkedQuery == null) {
			this.bookmarkItem.setImage(ImageLoader
					.getImage("/t3/utils/fc/docsview/16x16/star_empty_tz.png"));
		} else {
			this.bookmarkItem.setImage(ImageLoader
					.getImage("/t3/utils/fc/docsview/16x16/star.png"));
		}
	}

	/**
	 * Each setter writes either the live widget or the stored default, so an entry applies the
	 * same way whether or not the options are visible. moveCaretToEnd skips the fields that are
	 * currently null.
	 */
	protected void applyHistoryEntry(final QueryHistoryEntry he) {
		setQueryText(he.query);
		setProjectionText(he.projection);
		setSortText(he.sort);
		setLimitText(he.limit);
		setSkipText(he.skip);
		moveCaretToEnd(this.queryText);
		moveCaretToEnd(this.projectionText);
		moveCaretToEnd(this.sortText);
		moveCaretToEnd(this.limitText);
		moveCaretToEnd(this.skipText);
	}

	private void moveCaretToEnd(final Text text) {
		if (text != null) {
			text.setSelection(text.getText().length());
		}
	}

	/**
	 * The drop-down menu m holds the search and clear actions. historyMenu gets only a menu
	 * listener here and no items. The parent composite must use a GridLayout, since its column
	 * count is raised by one to make room for the new toolbar cell.
	 */
	protected void createHistoryToolBar(final Composite composite) {
		final Menu m = new Menu(getShell(), SWT.NO_TRIM);
		MenuItem mi = new MenuItem(m, SWT.NONE);
		mi.setText("Search Query History...");
		mi.addSelectionListener(new SearchHistoryListener(this));
		mi = new MenuItem(m, SWT.NONE);
		mi.setText("Clear Query History");
		mi.addSelectionListener(new ClearHistoryListener(this));

		this.historyMenu = new Menu(getShell(), SWT.NO_TRIM);
		this.historyMenu.addMenuListener(new HistoryMenuListener(this));

		((GridLayout) composite.getLayout()).numColumns++;

		this.queryToolBar = new ToolBar(composite, SWT.FLAT);
		this.queryToolBar.setLayoutData(GridDataBuilder.fillDefaults()
				.align(SWT.FILL, SWT.CENTER).grab(false, false).create());
		final ToolItem dropDown = new ToolItem(this.queryToolBar,
				SWT.DROP_DOWN);
		dropDown.setImage(ImageLoader
				.getImage("/t3/utils/fc/docsview/16x16/history.png"));
		dropDown.setToolTipText("Search query history");
		dropDown.addSelectionListener(new HistoryDropDownListener(this, m));

		this.bookmarkItem = new ToolItem(this.queryToolBar, SWT.DROP_DOWN);
		this.bookmarkItem.setToolTipText("Bookmark current query");
		this.bookmarkItem.addSelectionListener(new BookmarkListener(this));
		// Starts with the empty star, because no query has been run yet.
		updateBookmarkButton((QueryHistoryEntry) null);

		final ToolItem copyItem = new ToolItem(this.queryToolBar, SWT.PUSH);
		copyItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/copy.png"));
		copyItem.setToolTipText("Copy query to clipboard");
		copyItem.addSelectionListener(new CopyFindQueryListener(this));
	}

	/**
	 * Lays out a four-column grid that createQueryRow and setProjectionVisible fill. On Mac with
	 * the builder shown, the vertical spacing is 0 and the gap is made up by the 5-pixel
	 * optionsIndent. Elsewhere the spacing is 5 and the indent is 0.
	 */
	protected void createQueryPanel(final Composite parent,
			final boolean showBuilder, final boolean addExplainEntry) {
		this.optionsComposite = new Composite(parent, SWT.NONE);
		this.optionsComposite.setLayoutData(GridDataBuilder.fillDefaults()
				.align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, false).create());
		if (Platform.isMac() && showBuilder) {
			this.optionsComposite.setLayout(GridLayoutBuilder.fillDefaults()
					.numColumns(4).equalWidth(false).margins(0, 0).spacing(2, 0)
					.extendedMargins(3, 3, 5, 0).create());
			this.optionsIndent = 5;
		} else {
			this.optionsComposite.setLayout(GridLayoutBuilder.fillDefaults()
					.numColumns(4).equalWidth(false).margins(0, 0).spacing(2, 5)
					.extendedMargins(3, 3, 5, 0).create());
			this.optionsIndent = 0;
		}
		createQueryRow(showBuilder, addExplainEntry);
	}

	/**
	 * Fills the first row of the four-column grid. Column one holds the label and the options
	 * toggle. A composite spanning the other three holds the query field, the run toolbar and,
	 * when asked for, the builder button, which is why that composite has 3 columns instead of 2.
	 */
	protected void createQueryRow(final boolean addBuilderChildren,
			final boolean addExplainEntry) {
		// label and toolbar
		final Composite queryLblComp = new Composite(this.optionsComposite,
				SWT.NONE);
		queryLblComp.setLayout(FormHelper.createGridLayout(2));
		final Label queryLabel = new Label(queryLblComp, SWT.NONE);
		queryLabel.setText("Query");

		// Only the preference is read here. The option widgets appear when
		// setProjectionVisible(true) is called.
		this.projectionVisible = AppProperties.INSTANCE.isShowProjectionSort();
		final ToolBar toggleTb = new ToolBar(queryLblComp, SWT.FLAT);
		toggleTb.setLayoutData(GridDataBuilder.fillDefaults()
				.align(SWT.FILL, SWT.CENTER).grab(false, false).create());
		this.toggleOptionsItem = new ToolItem(toggleTb, SWT.PUSH);
		this.toggleOptionsItem.setImage(ImageLoader
				.getImage("/t3/utils/fc/16x16/bullet_arrow_down.png"));
		this.toggleOptionsItem
				.setToolTipText("Shows/Hides the projection, sort, skip, and limit options of the query");
		this.toggleOptionsItem.addSelectionListener(new ToggleOptionsListener(this));

		// query text field
		final Composite c = new Composite(this.optionsComposite, SWT.NONE);
		c.setLayoutData(GridDataBuilder.fillDefaults()
				.align(SWT.FILL, SWT.CENTER).span(3, 1).grab(true, false).create());
		c.setLayout(FormHelper.createGridLayout(addBuilderChildren ? 3 : 2));

		this.queryText = createQueryText(c);
		this.queryText.addKeyListener(new QueryKeyListener(this));
		this.queryText.addFocusListener(this.focusAdapter);
		this.queryText.addModifyListener(new QueryModifyListener(this));
		this.queryText.setLayoutData(GridDataBuilder.fillDefaults()
				.align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, true).create());
		// Starts as the empty document so a first run without typing still sends valid JSON text.
		this.queryText.setText("{}");

		// Menu behind the run item's drop-down arrow. find is its default item, and the explain
		// entry is added only when addExplainEntry is set.
		final Menu explainMenu = new Menu(getShell(), SWT.NO_TRIM);
		MenuItem mi = new MenuItem(explainMenu, SWT.PUSH);
		mi.setText("Run \"find(...)\"");
		mi.addSelectionListener(new RunFindListener(this));
		explainMenu.setDefaultItem(mi);

		mi = new MenuItem(explainMenu, SWT.PUSH);
		mi.setText("Run \"findOne(...)\"");
		mi.addSelectionListener(new RunFindOneListener(this));

		mi = new MenuItem(explainMenu, SWT.PUSH);
		mi.setText("Run \"count(...)\"");
		mi.addSelectionListener(new RunCountListener(this));

		if (addExplainEntry) {
			mi = new MenuItem(explainMenu, SWT.PUSH);
			mi.setText("Run \"explain(...)\"");
			mi.addSelectionListener(new RunExplainListener(this));
		}

		final ToolBar runTb = new ToolBar(c, SWT.FLAT);
		runTb.setLayoutData(GridDataBuilder.fillDefaults()
				.align(SWT.FILL, SWT.CENTER).grab(false, false).create());
		this.editItem = new ToolItem(runTb, SWT.PUSH);
		this.editItem.setImage(ImageLoader
				.getImage("/t3/utils/fc/docsview/16x16/page-edit.png"));
		this.editItem.setToolTipText("Open multi-line query editor");
		this.editItem.addSelectionListener(new OpenQueryEditorListener(this));

		// A separator item whose control is a disabled zero-size label gives a fixed 10-pixel gap
		// between the edit and run buttons.
		final ToolItem vspacerItem = new ToolItem(runTb, SWT.SEPARATOR);
		vspacerItem.setWidth(10);
		final Label vspacerLabel = new Label(runTb, SWT.NONE);
		vspacerLabel.setEnabled(false);
		vspacerLabel.setSize(0, 0);
		vspacerItem.setControl(vspacerLabel);

		this.runItem = new ToolItem(runTb, SWT.DROP_DOWN);
		this.runItem.setImage(ImageLoader
				.getImage("/t3/utils/fc/16x16/execute.png"));
		this.runItem.setToolTipText("(Re-)Run query ("
				+ (Platform.isMac() ? "\u2318R" : "Ctrl+R") + ")");
		this.runItem.addSelectionListener(new RunDropDownListener(this, runTb,
				explainMenu));

		if (addBuilderChildren) {
			final Button b = new Button(c, SWT.PUSH);
			b.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.RIGHT, SWT.CENTER)
					.grab(false, false).create());
			b.setText("Query Builder");
			b.setToolTipText("Shows/hides the visual query builder ("
					+ (Platform.isMac() ? "\u2318F" : "Ctrl+F") + ")");
			b.addSelectionListener(new QueryBuilderToggleListener(this));
		}
	}

	public void showDefaultSearchDialog() {
		showSearchDialog(null);
	}

	/**
	 * A null argument is turned into an empty string before the search task is built, so
	 * showDefaultSearchDialog passes empty options.
	 */
	public void showSearchDialog(final String searchOptions) {
		UiTasks.run(getShell(), new HistorySearchTask(this,
				StringUtils2.nullToEmpty(searchOptions)));
	}

	/**
	 * Showing the options while projectionText is null builds the widgets in grid order:
	 * Projection label and text plus Sort label and text fill one four-column row, Skip and Limit
	 * pairs fill the next, and the separator spans all 4 columns of a third. Showing them again
	 * while they exist only swaps the arrow image. Hiding disposes every widget and first copies
	 * each text field into its default.
	 */
	public void setProjectionVisible(final boolean show) {
		this.projectionVisible = show;
		if (this.projectionVisible) {
			this.toggleOptionsItem.setImage(ImageLoader
					.getImage("/t3/utils/fc/16x16/bullet_arrow_up.png"));
		} else {
			this.toggleOptionsItem.setImage(ImageLoader
					.getImage("/t3/utils/fc/16x16/bullet_arrow_down.png"));
		}

		if (show && this.projectionText == null) {
			// projection options
			this.projectionLabel = new Label(this.optionsComposite, SWT.NONE);
			this.projectionLabel.setText("Projection");

			this.projectionText = createQueryText(this.optionsComposite);
			// Seeds the new widget from the default, so text entered before a hide, or set through
			// setProjectionText while hidden, comes back.
			this.projectionText.setText(this.projectionDefault);
			this.projectionText.setLayoutData(GridDataBuilder.fillDefaults()
					.align(SWT.FILL, SWT.CENTER).grab(true, false).create());
			this.projectionText.addFocusListener(this.focusAdapter);
			this.projectionText.addKeyListener(new ProjectionKeyListener(this));
			this.projectionText.addModifyListener(new ProjectionModifyListener(this));

			this.sortLabel = new Label(this.optionsComposite, SWT.NONE);
			this.sortLabel.setText("Sort");

			this.sortText = createQueryText(this.optionsComposite);
			this.sortText.setText(this.sortDefault);
			this.sortText.setLayoutData(GridDataBuilder.fillDefaults()
					.align(SWT.FILL, SWT.CENTER).grab(true, false).create());
			this.sortText.addKeyListener(new SortKeyListener(this));
			this.sortText.addFocusListener(this.focusAdapter);
			this.sortText.addModifyListener(new SortModifyListener(this));

			if (Platform.isMac()) {
				((GridLayout) this.headerComposite.getLayout()).marginTop = 5;
			}
			// skip options
			this.skipLabel = new Label(this.optionsComposite, SWT.NONE);
			this.skipLabel.setText("Skip");
			this.skipLabel
					.setLayoutData(GridDataBuilder.swtDefaults()
							.align(SWT.FILL, SWT.CENTER)
							.indent(0, this.optionsIndent)
							.create());
			this.skipLabel.setToolTipText("Skip this number of documents");

			this.skipText = createQueryText(this.optionsComposite);
			this.skipText.setLayoutData(GridDataBuilder
					.swtDefaults()
					.align(SWT.FILL, SWT.CENTER)
					.grab(true, false)
					.indent(0, this.optionsIndent)
					.create());
			this.skipText.setText(this.skipDefault);
			this.skipText.setToolTipText("Skip this number of documents");
			this.skipText.addFocusListener(new SkipFocusListener(this));
			this.skipText.addKeyListener(new SkipKeyListener(this));
			// Skip and limit are meant to hold numbers, and getSkip and getLimit still fall back
			// to 0 for anything that does not parse.
			this.skipText.addVerifyListener(new NumericVerifyListener());

			// limit options
			this.limitLabel = new Label(this.optionsComposite, SWT.NONE);
			this.limitLabel.setText("Limit");
			this.limitLabel
					.setLayoutData(GridDataBuilder.swtDefaults()
							.align(SWT.FILL, SWT.CENTER)
							.indent(0, this.optionsIndent)
							.create());
			this.limitLabel
					.setToolTipText("Number of documents to display");

			this.limitText = createQueryText(this.optionsComposite);
			this.limitText.setLayoutData(GridDataBuilder
					.swtDefaults()
					.align(SWT.FILL, SWT.CENTER)
					.grab(true, false)
					.indent(0, this.optionsIndent)
					.create());
			this.limitText
					.setToolTipText("Maximum number of documents to retrieve");
			this.limitText.setText(this.limitDefault);
			this.limitText.addFocusListener(new LimitFocusListener(this));
			this.limitText.addKeyListener(new LimitKeyListener(this));
			this.limitText.addVerifyListener(new NumericVerifyListener());

			this.optionsSeparatorLabel = new Label(this.optionsComposite,
					SWT.HORIZONTAL | SWT.SEPARATOR);
			this.optionsSeparatorLabel.setLayoutData(GridDataBuilder.swtDefaults()
					.span(4, 1).grab(true, false)
					.indent(0, this.optionsIndent)
					.create());
		} else if (!show) {
			if (this.projectionLabel != null) {
				this.projectionLabel.dispose();
				this.projectionLabel = null;
			}
			if (this.projectionText != null) {
				// The text is saved before dispose because the getters fall back to
				// projectionDefault once the widget is gone.
				this.projectionDefault = this.projectionText.getText();
				this.projectionText.dispose();
				this.projectionText = null;
			}
			if (this.sortLabel != null) {
				this.sortLabel.dispose();
				this.sortLabel = null;
			}
			if (this.sortText != null) {
				this.sortDefault = this.sortText.getText();
				this.sortText.dispose();
				this.sortText = null;
			}
			if (this.skipLabel != null) {
				this.skipLabel.dispose();
				this.skipLabel = null;
			}
			if (this.skipText != null) {
				this.skipDefault = this.skipText.getText();
				this.skipText.dispose();
				this.skipText = null;
			}
			if (this.limitLabel != null) {
				this.limitLabel.dispose();
				this.limitLabel = null;
			}
			if (this.limitText != null) {
				this.limitDefault = this.limitText.getText();
				this.limitText.dispose();
				this.limitText = null;
			}
			if (this.optionsSeparatorLabel != null) {
				this.optionsSeparatorLabel.dispose();
				this.optionsSeparatorLabel = null;
			}
			if (Platform.isMac()) {
			}
		}
		// Re-lays out all descendants so the added or removed rows take effect immediately.
		layout(true, true);
	}

	@Override
	protected void createPagingControls(final Composite parent) {
		// The last-page button is appended after the base paging items, and the action bar is
		// built once those controls exist.
		super.createPagingControls(parent);
		this.lastPageItem = new ToolItem(this.toolBar, SWT.PUSH);
		this.lastPageItem.setImage(ImageLoader
				.getImage("/t3/utils/fc/docsview/16x16/ff_tz.png"));
		this.lastPageItem.setToolTipText("Show last page of results");
		this.lastPageItem.addSelectionListener(new LastPageListener(this));

		createActionBar();
	}

	/**
	 * Without a cursor every result sits in pageStore, so the last page is taken locally. For
	 * example, lastIndex 99 and pageSize 20 give start max(0, 80) = 80, showing 80 to 99, and
	 * lastIndex 5 gives start 0. With a cursor the query is re-run with -1 passed as the offset.
	 */
	final void goToLastPage() {
		if (!hasCursor()) {
			showPageItems(
					Math.max(0, this.pageStore.getLastIndex() - this.pageSize + 1),
					this.pageSize);
		} else {
			runQueryPage(this.pageSize, -1);
		}
	}

	protected void createActionBar() {
		// Four columns match the four children added below: separator, refresh toolbar, separator,
		// document toolbar.
		this.actionBar.setLayout(FormHelper.createGridLayout(4));

		// refresh toolbar
		final Label labelLine = new Label(this.actionBar, SWT.VERTICAL | SWT.SEPARATOR);
		labelLine.setLayoutData(GridDataBuilder.swtDefaults().hint(8, 16)
				.align(SWT.FILL, SWT.CENTER).grab(false, false).create());

		final ToolBar refreshTb = new ToolBar(this.actionBar, SWT.FLAT);
		refreshTb.setLayoutData(GridDataBuilder.fillDefaults()
				.align(SWT.FILL, SWT.CENTER).grab(false, false).create());
		final ToolItem ti = new ToolItem(refreshTb, SWT.PUSH);
		ti.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/arrow_refresh.png"));
		ti.setToolTipText("Refresh");
		ti.addSelectionListener(new RefreshResultsListener(this));

		// document toolbar
		final Label docSep = new Label(this.actionBar, SWT.VERTICAL | SWT.SEPARATOR);
		docSep.setLayoutData(GridDataBuilder.swtDefaults().hint(8, 16)
				.align(SWT.FILL, SWT.CENTER).grab(false, false).create());

		final ToolBar docTb = new ToolBar(this.actionBar, SWT.FLAT);
		docTb.setLayoutData(GridDataBuilder.fillDefaults()
				.align(SWT.FILL, SWT.CENTER).grab(false, false).create());

		final ToolItem addDocument = new ToolItem(docTb, SWT.PUSH);
		addDocument.setImage(ImageLoader
				.getImage("/t3/utils/fc/docsview/16x16/page_white_add.png"));
		addDocument.setToolTipText("Add Document ("
				+ (Platform.isMac() ? "\u2318D" : "Ctrl+D") + ")");
		addDocument.addSelectionListener(new AddDocumentListener(this));

		final ToolItem showDocument = new ToolItem(docTb, SWT.PUSH);
		showDocument.setImage(ImageLoader
				.getImage("/t3/utils/fc/docsview/16x16/json-view_tz.png"));
		showDocument.setToolTipText("View Document (F3)");
		showDocument.addSelectionListener(new ViewDocumentListener(this));

		final ToolItem editDocument = new ToolItem(docTb, SWT.PUSH);
		editDocument.setImage(ImageLoader
				.getImage("/t3/utils/fc/docsview/16x16/page_white_edit.png"));
		editDocument.setToolTipText("Edit Document ("
				+ (Platform.isMac() ? "\u2318J" : "Ctrl+J") + ")");
		editDocument.addSelectionListener(new EditDocumentListener(this));

		final ToolItem updateDocument = new ToolItem(docTb, SWT.PUSH);
		updateDocument.setImage(ImageLoader
				.getImage("/t3/utils/fc/docsview/16x16/update_tz.png"));
		updateDocument.setToolTipText("Show update dialog ("
				+ (Platform.isMac() ? "\u2318U" : "Ctrl+U") + ")");
		updateDocument.addSelectionListener(new UpdateDialogListener(this));

		final ToolItem removeDocument = new ToolItem(docTb, SWT.PUSH);
		removeDocument.setImage(ImageLoader
				.getImage("/t3/utils/fc/docsview/16x16/remove_tz.png"));
		removeDocument.setToolTipText("Show remove dialog");
		removeDocument.addSelectionListener(new RemoveDialogListener(this));
	}

	@Override
	public void addTableColumn() {
		// Projected results carry only some fields, so adding a column is refused with a message
		// while such a result is shown.
		if (this.resultHasProjection) {
			Dialogs.openInformation(getShell(),
					"Add Column",
					"You're currently viewing a result set with projection.\n"
					+ "Adding columns is currently not possible.");
			return;
		}
		super.addTableColumn();
	}

	@Override
	public String getQueryText() {
		return this.queryText.getText();
	}

	/**
	 * The single-line field gets the editor content with every run of CR and LF removed, for
	 * example "{\n  a: 1\n}" becomes "{  a: 1}". queryJson keeps the multi-line form, and setting
	 * the flag stops getQueryContext from reformatting it. The query then runs from offset 0.
	 */
	protected void openQueryEditor() {
		final JsonEditorDialog ed = new JsonEditorDialog(getShell(),
				this, 1);
		ed.setTitle("Query JSON Editor");
		ed.setOkLabel("Find");
		ed.setContent(getQueryContext());
		// Only a return of 0 applies the content. Any other return leaves the fields and queryJson
		// as they were and runs nothing.
		if (ed.open() == 0) {
			this.queryText.setText(ed.getContent().replaceAll("(\\r|\\n|\\r\\n)+",
					""));
			this.queryJson = ed.getContent();
			this.queryJsonLoaded = true;
			runQueryPage(this.pageSize, 0);
		}
	}

	/**
	 * The first call pretty-prints queryJson once and then sets the flag. Later calls return the
	 * stored text as is, including text that openQueryEditor put there with the flag already set.
	 */
	@Override
	protected String getQueryContext() {
		if (!this.queryJsonLoaded) {
			this.queryJson = JsonFormatter.prettyPrint(this.queryJson);
			this.queryJsonLoaded = true;
		}
		return this.queryJson;
	}

	@Override
	protected void handleException(final Exception e) {
		// JSON parse errors get the field-specific dialog and caret placement. Every other
		// exception goes to the base handler.
		if (e instanceof JsonSyntaxException) {
			showParseError((JsonSyntaxException) e);
		} else {
			super.handleException(e);
		}
	}

	/**
	 * getField picks the input: 0 is the query, 1 the projection and 2 the sort. Any other value
	 * shows nothing. The projection and sort fields are null-checked because they may be hidden. A
	 * negative offset skips placing the caret.
	 */
	protected void showParseError(final JsonSyntaxException e) {
		switch (e.getField()) {
		case 0:
			Dialogs.openInformation(
					getShell(),
					"Parse Error",
					"Invalid search criteria: " + e.getMessage() + " at line "
							+ e.getLine() + ", col " + e.getColumn());
			this.queryText.setFocus();
			if (e.getOffset() >= 0) {
				this.queryText.setSelection(e.getOffset(), e.getOffset());
				this.queryText.setTopIndex(e.getOffset());
			}
			break;
		case 1:
			Dialogs.openInformation(
					getShell(),
					"Parse Error",
					"Invalid projection: " + e.getMessage() + " at line "
							+ e.getLine() + ", col " + e.getColumn());
			if (this.projectionText != null) {
				this.projectionText.setFocus();
				if (e.getOffset() >= 0) {
					this.projectionText.setSelection(e.getOffset(), e.getOffset());
					this.projectionText.setTopIndex(e.getOffset());
				}
			}
			break;
		case 2:
			Dialogs.openInformation(
					getShell(),
					"Parse Error",
					"Invalid sort options: " + e.getMessage() + " at line "
							+ e.getLine() + ", col " + e.getColumn());
			if (this.sortText != null) {
				this.sortText.setFocus();
				if (e.getOffset() >= 0) {
					this.sortText.setSelection(e.getOffset(), e.getOffset());
					this.sortText.setTopIndex(e.getOffset());
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the live widget text when the options are shown, otherwise the stored default, so
	 * requests work the same with the options hidden.
	 */
	protected String getProjectionText() {
		if (this.projectionText != null) {
			return this.projectionText.getText();
		}
		return this.projectionDefault;
	}

	public String getSortText() {
		if (this.sortText != null) {
			return this.sortText.getText();
		}
		return this.sortDefault;
	}

	/**
	 * toInt returns 0 for empty, non-numeric or out-of-range text. For example, "" gives 0, "25"
	 * gives 25 and "99999999999" gives 0.
	 */
	public int getSkip() {
		return NumberUtils.toInt(this.skipText == null ? this.skipDefault
				: this.skipText.getText(), 0);
	}

	public int getLimit() {
		return NumberUtils.toInt(this.limitText == null ? this.limitDefault
				: this.limitText.getText(), 0);
	}

	@Override
	public void updateNavEnabled(final boolean enabled) {
		super.updateNavEnabled(enabled);
		if (!WidgetUtils.isNullOrDisposed(this.queryText)) {
			this.queryText.setEditable(enabled);
		}
		if (!WidgetUtils.isNullOrDisposed(this.projectionText)) {
			this.projectionText.setEditable(enabled);
		}
		if (!WidgetUtils.isNullOrDisposed(this.sortText)) {
			this.sortText.setEditable(enabled);
		}
		if (!WidgetUtils.isNullOrDisposed(this.skipText)) {
			this.skipText.setEditable(enabled);
		}
		if (!WidgetUtils.isNullOrDisposed(this.limitText)) {
			this.limitText.setEditable(enabled);
		}
		if (!WidgetUtils.isNullOrDisposed(this.runItem)) {
			this.runItem.setEnabled(enabled);
		}
		if (!WidgetUtils.isNullOrDisposed(this.editItem)) {
			this.editItem.setEnabled(enabled);
		}
		if (!WidgetUtils.isNullOrDisposed(this.bookmarkItem)) {
			this.bookmarkItem.setEnabled(enabled);
		}
		if (!WidgetUtils.isNullOrDisposed(this.lastPageItem)) {
			this.lastPageItem.setEnabled(enabled && !isEOF());
		}
		if (!WidgetUtils.isNullOrDisposed(this.countItem)) {
			this.countItem.setEnabled(enabled);
		}
	}

	@Override
	protected void onHeaderCreated() {
		((GridLayout) this.headerComposite.getLayout()).numColumns += 3;

		final Label vSep = new Label(this.headerComposite, SWT.VERTICAL | SWT.SEPARATOR);
		vSep.setLayoutData(GridDataBuilder.swtDefaults().hint(8, 16)
				.align(SWT.CENTER, SWT.CENTER).grab(false, false).create());

		final Composite cntComp = new Composite(this.headerComposite, SWT.NONE);
		cntComp.setLayoutData(GridDataBuilder.swtDefaults()
				.align(SWT.FILL, SWT.CENTER).grab(false, false).create());
		cntComp.setLayout(FormHelper.createGridLayout(2));

		final ToolBar countTb = new ToolBar(cntComp, SWT.RIGHT | SWT.FLAT);
		countTb.setLayoutData(GridDataBuilder.fillDefaults()
				.align(SWT.CENTER, SWT.CENTER).grab(false, false).create());
		this.countItem = new ToolItem(countTb, SWT.PUSH);
		this.countItem.setImage(ImageLoader
				.getImage("/t3/utils/fc/16x16/docs_count_was_page_number.png"));
		// The idle label is stored as widget data so resetCount can restore it later without
		// repeating the string.
		this.countItem.setData("default_text", "Count Documents");
		this.countItem.setText(this.countItem.getData("default_text")
				.toString());
		this.countItem.setToolTipText("Count documents matching current query");
		this.countItem.addSelectionListener(new CountDocumentsListener(this));

		// Right-click menu on the count toolbar. Its one item copies the shown count.
		final Menu countMenu = new Menu(countTb);
		countTb.setMenu(countMenu);
		addCopyMenuItem(countMenu);

		final Label vSep2 = new Label(this.headerComposite, SWT.VERTICAL | SWT.SEPARATOR);
		vSep2.setLayoutData(GridDataBuilder.swtDefaults().hint(8, 16)
				.align(SWT.CENTER, SWT.CENTER).grab(false, false).create());
	}

	protected void addCopyMenuItem(final Menu parent) {
		// Enabled only when a count is already known, so a menu built before any count starts
		// disabled.
		this.copyValueItem = new ActionMenuItem(parent, SWT.NONE);
		this.copyValueItem.setText("Copy Value To Clipboard");
		this.copyValueItem.setEnabled(this.documentCount != null);
		this.copyValueItem.addSelectionListener(new CopyCountListener(this));
	}

	/**
	 * Dereferences countItem and copyValueItem, so onHeaderCreated must have run first.
	 * runQueryPage calls this before every find, and the count callback calls it on error.
	 */
	protected void resetCount() {
		this.countItem.setText(this.countItem.getData("default_text").toString());
		this.headerComposite.layout(true, true);
		this.documentCount = null;
		this.copyValueItem.setEnabled(false);
	}

	/**
	 * Formats with US grouping separators, so 1234567 is shown as "1,234,567" followed by
	 * pluralize's form of "document". The header is re-laid out because the label width changes.
	 */
	protected void showCount(final long count) {
		this.documentCount = count;
		this.countItem.setText(String.format("%s %s", NumberFormat
				.getNumberInstance(Locale.US).format(count), StringUtils2
				.pluralize("document", count)));
		this.copyValueItem.setEnabled(true);
		this.headerComposite.layout(true, true);
	}

	@Override
	protected int showPageItems(final int skip, final int limit) {
		// After the base class shows the items, the last-page button is updated from isEOF so it
		// is disabled once the final results are on screen.
		final int sel = super.showPageItems(skip, limit);
		if (!WidgetUtils.isNullOrDisposed(this.lastPageItem)) {
			this.lastPageItem.setEnabled(!isEOF());
		}
		return sel;
	}

	@Override
	public void refresh() {
		if (isDisposed()) {
			return;
		}

		// If the query text changed since the last run, the old page position no longer applies,
		// so the query restarts at offset 0 instead of re-reading the current page.
		if (StringUtils2.compare(this.queryJson,
				this.lastRunQueryJson) != 0) {
			Logger
			.debug("Query JSON has changed, resetting page index");
			runQueryPage(this.pageSize, 0);
		} else {
			super.refresh();
		}
	}

	@Override
	public void runQueryPage(final int pageSize, final int skip) {
		// Resetting the count first clears a count that belongs to the previous query, even when
		// the new request then fails to start.
		if (this.busy) {
			Dialogs.openInformation(getShell(), "Busy",
					"Previous operation still running!");
			return;
		}

		resetCount();
		try {
			// State below changes only after the service accepts the request. After a parse error
			// or any other exception, busy stays false and lastRunQueryJson keeps its old value.
			this.requestId = this.documentService.find(this.connection, this.database,
					this.collection, this, this.queryJson, getProjectionText(),
					getSortText(), getSkip(), getLimit(), pageSize, skip);
			this.lastRunQueryJson = this.queryJson;
			clearResults();
			updateNavEnabled(false);
			// History and bookmark handling runs only when the history toolbar exists.
			// createHistoryEntry is called twice: once to store the entry, and once to look up a
			// bookmark matching it.
			if (this.queryToolBar != null) {
				createHistoryEntry().addToHistory();
				QueryHistoryEntry.saveHistory();
				updateBookmarkButton(QueryHistoryEntry.findBookmark(createHistoryEntry()));
			}
		} catch (final JsonSyntaxException e) {
			showParseError(e);
			return;
		} catch (final Exception e) {
			Dialogs.openInformation(getShell(), "Run Query", e.getMessage());
			return;
		}

		setStatusDelayed("Running query", false, false);
		// busy blocks further requests until it is cleared elsewhere, and pendingRefresh is set
		// alongside it.
		this.busy = true;
		this.pendingRefresh = true;
	}

	/**
	 * Branches in order: the range is fully cached, so show it; it starts before the cached start,
	 * so re-run; fewer items are cached than getTotalCount, so re-run; the result is complete, so
	 * show what exists; there is no cursor, so re-run. Otherwise the missing part is fetched from
	 * the open cursor. For example, with 0 to 49 cached and a total of 200, a request at skip 60
	 * re-runs the query because 50 < 200.
	 */
	@Override
	public void loadPage(final int skip, final int pageSize) {
		if (this.busy) {
			Dialogs.openInformation(getShell(), "Busy",
					"Previous operation still running!");
			return;
		}

		if (this.pageStore.containsRange(skip, pageSize)) {
			showPageItems(skip, pageSize);
		} else if (this.pageStore.getStartIndex() > skip) {
			runQueryPage(pageSize, skip);
		} else if (this.pageStore.getLastIndex() + 1 < getTotalCount()) {
			runQueryPage(pageSize, skip);
		} else if (isComplete()) {
			showPageItems(skip, pageSize);
		} else {
			if (!hasCursor()) {
				runQueryPage(pageSize, skip);
			} else {
				// fetch the documents of the page that are not cached yet
				final int pos = this.pageStore.countCached(skip, pageSize);
				updateNavEnabled(false);
				final int result = this.documentService.fetchMore(this.connection, this.database,
						this.collection, this.currentResult.getCursor(), skip, skip + pageSize - pos,
						pos, this);
				// A negative result means no request was started, so navigation is re-enabled and
				// busy stays clear.
				if (result < 0) {
					updateNavEnabled(true);
					return;
				}
				this.requestId = result;
				setStatusDelayed("Reading documents", false, false);
				this.busy = true;
				this.pendingRefresh = true;
			}
		}
	}

	@Override
	public void setResult(final QueryResult result, final boolean reloadViewer) {
		if (isDisposed()) {
			return;
		}

		// Only the response to the latest request is applied. An older request whose id was
		// overwritten by a newer one is logged and dropped.
		if (result.getRequestId() != this.requestId) {
			Logger
			.debug("Discarding cancelled result for " + result.getRequestId());
			return;
		}
		// Explain output goes to a dialog and leaves the table and resultHasProjection untouched.
		if (result.getType() == ResultType.EXPLAIN_RESULT) {
			result.setConnection(this.connection);
			ResultDialogs.showExplainResult(result);
		} else {
			super.setResult(result,
					reloadViewer);

			this.resultHasProjection = result.hasProjection();
		}
	}

	@Override
	public void checkQueryChanged() {
		if (isDisposed()) {
			return;
		}

		super.checkQueryChanged();

		if (this.queryText != null) {
			// The check uses the last submitted query text in queryJson rather than the widget's
			// text.
			final String q = this.queryJson.trim();

			// warn when modified documents are shown for a non-empty query
			if (this.dirty && !q.isEmpty() &&
					!q.matches("(\\s*\\{*\\s*)*\\s*(\\s*\\}*\\s*)*")) {
				this.statusLabel
				.setText("Shown documents may no longer match search criteria");
				final GridData layoutData1 = (GridData) this.pageRangeLabel.getLayoutData();
				// Width hints of 0 collapse the page-range and elapsed labels so the warning text
				// has room in the header.
				layoutData1.widthHint = 0;
				this.pageRangeLabel.setLayoutData(layoutData1);
				final GridData layoutData = (GridData) this.elapsedLabel.getLayoutData();
				layoutData.widthHint = 0;
				this.elapsedLabel.setLayoutData(layoutData);
				this.headerComposite.layout(true);
			}
		}
	}

	protected SchemaScanner getExtraData() {
		return null;
	}

	/**
	 * Uses the widget's query text, not queryJson. For example, collection users with query {a:1},
	 * projection {x:1} and sort {y:-1} gives db.users.find({a:1}, {x:1}).sort({y:-1}). A name that
	 * isValidIdentifier rejects uses bracket form, db['name']. Empty projection and sort documents
	 * are left out.
	 */
	protected String buildFindString() {
		final String query = getQueryText();
		final String projection = getProjectionText();
		final String sort = getSortText();

		final StringBuilder sb = new StringBuilder("db");
		if (IdentifierUtils.isValidIdentifier(this.collection)) {
			sb.append('.').append(this.collection);
		} else {
			sb.append("['").append(this.collection).append("']");
		}
		sb.append(".find(").append(query);
		if (!IdentifierUtils.isEmptyDocument(projection)) {
			sb.append(String.format(", %s)", projection));
		} else {
			sb.append(')');
		}
		if (!IdentifierUtils.isEmptyDocument(sort)) {
			sb.append(String.format(".sort(%s)", sort));
		}
		return sb.toString();
	}

	protected boolean isSortable() {
		return false;
	}

	/**
	 * Returns false without starting an export while no result is shown.
	 */
	@Override
	public boolean exportResults() {
		// The export reads its filter and labels from currentResult, so nothing starts until a
		// result exists.
		if (this.currentResult == null) {
			return false;
		}

		return new ExportController(this, this.documentService, this.operationFactory)
		.setStatusListener((java.util.function.Consumer<ExportMode>) this::exportWith)
		.setErrorHandler((java.util.function.Consumer<Exception>) this::handleException)
		.setBusyCheck(() -> this.busy)
		.setPaging(this::getSkip, this::getLimit)
		.setFilter(this.currentResult::getQueryString)
		.setResultLabels(() -> String.valueOf(this.currentResult.getQueryString()), () -> String.valueOf(this.currentResult.getProjection()),
				() -> String.valueOf(this.currentResult.getSort()))
		.setSelection(this.controller::getSelectedItems,
				this.controller::getSelectionCount)
		.setShellSupplier(this::getShell)
		// mongodump is found as for the tree's exports.
		.setConnectionSupplier(MongoDump::bundled)
		.exportResults();
	}

	// restore previously saved options

	public void setQueryText(final String text) {
		// Unlike the other setters there is no stored default to fall back on, so queryText must
		// already exist.
		this.queryText.setText(text);
	}

	public void setSortText(final String text) {
		if (this.sortText != null) {
			this.sortText.setText(text);
		} else {
			this.sortDefault = text;
		}
	}

	public void setLimitText(final int limit) {
		// Zero or negative values become an empty field, which getLimit reads back as 0. For
		// example, setLimitText(-5) leaves "", and getLimit then returns 0.
		final String newVal = limit > 0 ? Integer.toString(limit)
				: "";
		if (this.limitText != null) {
			this.limitText.setText(newVal);
		} else {
			this.limitDefault = newVal;
		}
	}

	public void setSkipText(final int skip) {
		// Same rule as setLimitText: skip values of 0 or less are stored as empty text.
		final String newVal = skip > 0 ? Integer.toString(skip)
				: "";
		if (this.skipText != null) {
			this.skipText.setText(newVal);
		} else {
			this.skipDefault = newVal;
		}
	}

	public void setProjectionText(final String text) {
		if (this.projectionText != null) {
			this.projectionText.setText(text);
		} else {
			this.projectionDefault = text;
		}
	}

	/**
	 * Unlike runQueryPage, this does not reset the count, disable navigation or update the
	 * bookmark star, and only JSON parse errors are caught. Other exceptions from findOne
	 * propagate to the caller.
	 */
	protected void readDocument() {
		if (this.busy) {
			Dialogs.openInformation(getShell(), "Busy",
					"Previous operation still running!");
			return;
		}

		try {
			this.requestId = this.documentService.findOne(this.connection, this.database,
					this.collection, this, this.queryJson, getProjectionText());
			this.lastRunQueryJson = this.queryJson;
			clearResults();

			if (this.queryToolBar != null) {
				createHistoryEntry().addToHistory();
				QueryHistoryEntry.saveHistory();
			}
		} catch (final JsonSyntaxException e) {
			showParseError(e);
			return;
		}

		setStatusDelayed("Reading document", true, false);
		this.busy = true;
		this.pendingRefresh = true;
	}

	/**
	 * Builds a history entry from the current query options.
	 */
	protected QueryHistoryEntry createHistoryEntry() {
		final QueryHistoryEntry hpe = new QueryHistoryEntry();
		hpe.databaseName = this.database;
		hpe.collectionName = this.collection;
		// The entry records queryJson, the submitted query, together with the option values read
		// through the getters, so hidden options are included too.
		hpe.query = this.queryJson;
		hpe.projection = getProjectionText();
		hpe.sort = getSortText();
		hpe.limit = getLimit();
		hpe.skip = getSkip();
		return hpe;
	}

	/**
	 * Counts the documents matching the current query.
	 * 
	 * @param updateTotal
	 */
	protected void countDocuments(final boolean updateTotal) {
		if (this.busy) {
			Dialogs.openInformation(getShell(), "Busy",
					"Previous operation still running!");
			return;
		}

		try {
			this.requestId = this.documentService.count(this.connection, this.database,
					this.collection, this, this.queryJson, getSkip(), this.getLimit(),
					(id, count, error) -> {
						if (isDisposed()) {
							return;
						}

						if (id != this.requestId) {
							Logger
							.debug("Discarding cancelled count result for " + id);
							return;
						}

						// An empty error string means success. updateTotal additionally feeds the
						// count into the paging total.
						if (error.isEmpty()) {
							// update total display
							showCount(count);
							if (updateTotal) {
								setTotalCount(count);
							}
						} else {
							showError(
									"Document Count",
									"Couldn't determine document count:\n\n" + error);
							resetCount();
						}

						// check if query/skip/limit changed and display
						// warning
						checkQueryChanged();
					});
		} catch (final JsonSyntaxException e) {
			showParseError(e);
			return;
		}

		setStatusDelayed("Counting documents", true, false);
		this.busy = true;
		this.pendingRefresh = true;
	}

	protected void explainQuery() {
		if (this.busy) {
			Dialogs.openInformation(getShell(), "Busy",
					"Previous operation still running!");
			return;
		}

		int minDoc, maxDoc;
		// Answer 0 applies the current skip and limit, answer 1 sends 0 for both, and any other
		// answer, such as Cancel, returns before any request is made.
		final int answer = Dialogs.openChoice(getShell(),
				"Explain Query", "Apply skip and limit to explain() ?", 3,
				"Yes", "No", "Cancel", true);
		if (answer == 0) {
			minDoc = getSkip();
			maxDoc = getLimit();
		} else if (answer == 1) {
			minDoc = maxDoc = 0;
		} else {
			return;
		}

		try {
			this.requestId = this.documentService.explain(this.connection, this.database,
					this.collection, this, this.queryJson, getProjectionText(),
					getSortText(), minDoc, maxDoc);
		} catch (final JsonSyntaxException e) {
			showParseError(e);
			return;
		}

		setStatusDelayed("Gathering query information", true, false);
		this.busy = true;
		this.pendingRefresh = true;
	}

	final void copyQueryToClipboard() {
		final String line = buildFindString();
		try {
			final TextTransfer textTransfer = TextTransfer.getInstance();
			// A new Clipboard is created for each copy and disposed after the contents are set.
			// Any Throwable is logged and not shown to the user.
			final Clipboard cb = new Clipboard(getDisplay());
			cb.setContents(new Object[] { line },
					new Transfer[] { textTransfer });
			cb.dispose();
		} catch (final Throwable thr) {
			Logger.error(thr, "Failed to copy query to clipboard");
		}
	}

	/**
	 * Every query, option and numeric field is created here as a bordered SWT.MULTI text with the
	 * same verify listener.
	 */
	private static Text createQueryText(final Composite parent) {
		final Text text = new Text(parent, SWT.MULTI | SWT.BORDER);
		text.addListener(SWT.Verify, new QueryTextVerifyListener());
		return text;
	}
}
