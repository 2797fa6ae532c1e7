package unnamed;

import com.google.common.base.Strings;

import java.io.Closeable;
import java.io.File;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.lang3.text.StrBuilder;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

public abstract class ResultsPanelBase2 extends Composite implements
			DocumentActions, QueryTarget, ResultsCallbacks, ExportJobHandle,
			JsonValidator, SelectionState {
		
		/**
		 * Document cache this panel was created for
		 */
		protected final PanelServices cache;
		/**
		 * Handle to the server connection
		 */
		protected DatabaseConnection connection;
		/**
		 * Database name
		 */
		protected String database;
		/**
		 * Collection name
		 */
	protected String collection;

		/**
		 * Current query results
		 */
		protected QueryResult currentResult = null;
		/**
		 * Database to be used when following references
		 */
		protected String refDatabase = "";
		/**
		 * Collection to be used when following references
		 */
		protected String refCollection = "";
		/**
		 * Field for status and messages
		 */
		protected Label statusLabel;
		/**
		 * Field for showing elapsed query time
		 */
		protected ResultEditor elapsedLabel;
		/**
		 * Time duration
		 */
		protected Duration duration;
		/**
		 * Composite that holds the progress bar and allows it to be hidden
		 * when the operation is finished
		 */
		protected Composite progressHolder;
		/**
		 * Progress bar
		 */
		protected ProgressBar progressBar = null;
		/**
		 * Toolbar holding the cancel button
		 */
		protected ToolBar cancelToolBar;
		/**
		 * Container for status bar items
		 */
		protected Composite headerComposite;
		/**
		 * Controller for the data view
		 */
		protected ContextNode controller;
		/**
		 * Document operations service
		 */
		protected CollectionExporter documentService;
		/**
		 * Interactive operation handle
		 */
		protected ExportJobHandle operationHandle = null;
		/**
		 * ID for pending request
		 */
		protected int requestId = -1;
		/**
		 * Factory for operation handles
		 */
		protected ExportJobManager operationFactory = null;
		
		/**
		 * Blank icon
		 */
		protected Image imgBlank = null;
		/**
		 * Copy as text icon
		 */
		protected Image imgCopy = null;
		/**
		 * Copy selected documents icon
		 */
		protected Image imgCopyMultiple = null;
		/**
		 * Paste icon
		 */
		protected Image imgPaste = null;
		/**
		 * Query builder icon
		 */
		protected Image imgFind = null;
		/**
		 * X icon
		 */
		protected Image imgCancel = null;
		
		/**
		 * Navigation toolbar
		 */
		protected Composite navBar = null;
		/**
		 * Container for view switch controls
		 */
		protected Composite viewContainer = null;
		/**
		 * View selector control
		 */
		protected Combo viewSelector = null;
		/**
		 * Set while a started operation awaits its result
		 */
		protected boolean pendingRefresh = false;
		/**
		 * Set while a single document is being fetched
		 */
		protected boolean fullRefresh = false;
		/**
		 * Whether a query is running
		 */
		protected boolean busy = false;
		/**
		 * Whether the status field is being used by a persistent message
		 */
		protected boolean statusShown = false;
		/**
		 * Thread that delays showing the progress bar
		 */
		protected Thread statusThread = null;
		/**
		 * Status thread generation
		 */
		protected int statusGeneration = 0;
		/**
		 * Whether documents in the view were modified since the last result
		 */
		protected boolean dirty = false;
		/**
		 * Status message for running query
		 */
		protected String statusMessage = "";
		/**
		 * Focus listener for page size control
		 */
		protected FocusAdapter focusAdapter = new PageSizeFocusAdapter(this);
		/**
		 * View settings
		 */
		MenuItem alphaKeysItem, naturalKeysItem, mongoShellItem, simpleJsonItem, exportJsonItem;	
		/**
		 * JSON formatter
		 */
		protected QueryRenderer valueFormatter;
		/**
		 * Handle to the "first page" toolbar item
		 */
		private ToolItem firstPageItem;
		/**
		 * Handle to the "previous page" toolbar item
		 */
	private ToolItem prevPageItem;
		/**
		 * Handle to the "next page" toolbar item
		 */
		private ToolItem nextPageItem;
		/**
		 * Page size combo box. The raw selection is read
		 * through {@link #readPageSize()}
		 */
		Combo pageSizeCombo;
		/**
		 * Label to display the current page range
		 */
		protected Label pageRangeLabel;
		/**
		 * Stores a list of documents for efficient shuffling between pages
		 */
		protected DocumentPageStore pageStore = new DocumentPageStore();
		/**
		 * Keeps track of documents added during viewing. These will
		 * not be considered part of the current dataset.
		 */
		protected List addedDocuments = new ArrayList();
		/**
		 * Current page offset
		 */
		protected int pageOffset = 0;
		/**
		 * Current page size
		 */
		protected int pageSize = AppProperties.INSTANCE.getInitNumDocsInDocsView();
		/**
		 * Navigation toolbar
		 */
		protected ToolBar toolBar;
		
		/**
		 * Creates a new results panel
		 * @param parent Parent control
		 * @param style Style bits
		 * @param cache {@link PanelServices} to use
		 */
		public ResultsPanelBase2(Composite parent, int style, PanelServices cache) {
			this(parent, style, cache, cache.createFormatter());
		}
		
		/**
		 * Creates a new results panel
		 * @param parent Parent control
		 * @param style Style bits
		 * @param cache {@link PanelServices} to use
		 * @param formatter Formatter to use
		 */
		public ResultsPanelBase2(Composite parent, int style, PanelServices cache, QueryRenderer formatter) {
			super(parent, style);
			// The cancel icon is loaded here because createHeader uses it whether or not
			// createNavBar has run.
			imgCancel = ImageLoader.getImage("/t3/utils/fc/16x16/cancel.png");
			this.cache = cache;
			valueFormatter = formatter;
			addDisposeListener(new PanelDisposeListener(this));
		}
		
		/**
		 * Creates the navigation toolbar (using the default navigation bar)
		 * @param parent Parent composite
		 */
		protected void createControls(Composite parent) {
			createNavBar(parent, true);
		}
		
		/**
		 * Creates the navigation toolbar
		 * @param parent Parent composite
		 * @param skipped Unused here
		 */
		protected void createNavBar(Composite parent, boolean skipped) {
			navBar = new Composite(parent, SWT.NONE);
			navBar.setLayout(
					GridLayoutBuilder.newLayout().columns(8).sameWidth(false).
					spacing(5, 0).margins(0, 0).
					padding(0, 5, 5, 5).create());
			navBar.setLayoutData(
					GridDataBuilder.forFill().
					alignment(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());
		
			toolBar = new ToolBar(navBar, SWT.FLAT);
			toolBar.setLayoutData(
					GridDataBuilder.forFill().
					alignment(SWT.FILL, SWT.CENTER).grab(false, false).create());
			firstPageItem = new ToolItem(toolBar, SWT.PUSH);
			firstPageItem.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/rewind_tz.png"));
			firstPageItem.setToolTipText("Show first page of results");
			firstPageItem.addSelectionListener(new FirstPageSelectionListener(this));
			prevPageItem = new ToolItem(toolBar, SWT.PUSH);
			prevPageItem.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/arrow_left_tz.png"));
			prevPageItem.setToolTipText("Show previous page of results");
			prevPageItem.addSelectionListener(new PrevPageSelectionListener(this));
			nextPageItem = new ToolItem(toolBar, SWT.PUSH);
			nextPageItem.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/arrow_right_tz.png"));
			nextPageItem.setToolTipText("Show next page of results");
			nextPageItem.addSelectionListener(new NextPageSelectionListener(this));
			new Label(navBar, SWT.SEPARATOR | SWT.VERTICAL).setLayoutData(
					GridDataBuilder.forLabel().size(8, 16).
					alignment(SWT.CENTER, SWT.CENTER).grab(false, false).create());
			pageSizeCombo = new Combo(navBar, SWT.FLAT | SWT.DROP_DOWN);
			for(int size : DocumentPageStore.PAGE_SIZES) {
				pageSizeCombo.add("" + size);
			}
			// The combo is sized to three text heights.
			pageSizeCombo.setLayoutData(
					GridDataBuilder.forLabel().
					alignment(SWT.FILL, SWT.CENTER).size(3*pageSizeCombo.getTextHeight(), -1).
					create());
			// The combo starts from the current pageSize, which may not be one of the listed
			// sizes.
			pageSizeCombo.setText("" + pageSize);
			pageSizeCombo.addSelectionListener(new PageSizeSelectionListener(this));
			pageSizeCombo.addFocusListener(new PageSizeFocusListener(this));
			pageSizeCombo.addKeyListener(new PageSizeKeyListener(this));
			// pageSize follows every edit of the combo text, including typed values that are not
			// in the list.
			pageSizeCombo.addModifyListener(event->pageSize=readPageSize());
			pageSizeCombo.setToolTipText("Sets the number of documents to show per page");
			new Label(navBar, SWT.SEPARATOR | SWT.VERTICAL).setLayoutData(
					GridDataBuilder.forLabel().size(8, 16).
					alignment(SWT.CENTER, SWT.CENTER).grab(false, false).create());
			pageRangeLabel = new Label(navBar, SWT.NONE);
			pageRangeLabel.setLayoutData(
					GridDataBuilder.forLabel().
					alignment(SWT.FILL, SWT.CENTER).create());
			
			viewContainer = new Composite(navBar, SWT.NONE);
			viewContainer.setLayoutData(
					GridDataBuilder.forFill().
					alignment(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());
			viewContainer.setLayout(
					FormHelper.rowLayout(1));
			createViewSwitcher();
			
			// buildContextMenu uses these images, so createNavBar must run before a context menu
			// is built.
			imgBlank = ImageLoader.getImage("/t3/utils/blank-16x16.png");
			imgCopy = ImageLoader.getImage("/t3/utils/fc/16x16/copy.png");
			imgCopyMultiple = ImageLoader.getImage("/t3/utils/fc/16x16/copy_multiple.png");
			imgPaste = ImageLoader.getImage("/t3/utils/fc/16x16/paste.png");
			imgFind = ImageLoader.getImage("/t3/utils/fc/16x16/find.png");
		}
		
		protected void showNextPage() {
			// The next offset advances by the number of documents actually shown, not by pageSize.
			// A short page, or one holding added documents, does not skip anything: offset 0 with
			// 50 shown moves to 50.
			navigateToPage(pageOffset+countVisibleDocuments(), pageSize);
		}
		
		protected void showPreviousPage() {
			if(pageOffset == 0) return;
			// The offset is clamped at 0. Offset 30 with pageSize 50 goes to 0, not -20.
			navigateToPage(Math.max(0, pageOffset-pageSize), pageSize);
		}
		
		/**
		 * Text that is not a number falls back to the configured default, and the combo text is
		 * left as typed. Values below 1 are forced to 1 and written back.
		 */
		protected int readPageSize() {
			int size;
			try { size = Integer.parseInt(pageSizeCombo.getText()); }
			catch(NumberFormatException exc) {
				return AppProperties.INSTANCE.getInitNumDocsInDocsView();
			}
			if(size < 1) {
				size = 1;
				// Writing "1" back may raise another modify event, but that reads 1 and settles.
				pageSizeCombo.setText("" + size);
			}
			return size;
		}
		
		protected void createViewSwitcher() {
			viewSelector = new Combo(navBar, SWT.READ_ONLY | SWT.DROP_DOWN);
			// The item order defines the indexes used by selectView, currentViewType and
			// selectViewType.
			viewSelector.setItems(new String[] {
				"Tree View", "Table View", "JSON View"
			});
			viewSelector.select(0);
			viewSelector.addSelectionListener(new ViewSelectionListener(this));
			
			// The settings menu belongs to the shell and is shown by the settings button below.
			final Menu menu = new Menu(getShell(), SWT.POP_UP);
			addKeyOrderItems(menu);
			addJsonFormatItems(menu);
			menu.addMenuListener(new SettingsMenuListener(this));
			final ToolBar toolBar = new ToolBar(navBar, SWT.FLAT);
			toolBar.setLayoutData(
					GridDataBuilder.forFill().
					alignment(SWT.CENTER, SWT.CENTER).span(1, 1).grab(false, true).create());
			ToolItem item = new ToolItem(toolBar, SWT.PUSH);
			item.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/cog_with_bullet_arrow_down_edited.png"));
			item.addSelectionListener(new SettingsButtonListener(this, toolBar, menu));
		}
		
		/**
		 * Adds menu items for choosing the order of displayed keys
		 * @param menu Target menu instance
		 */
		protected void addKeyOrderItems(final Menu menu) {
			alphaKeysItem = new ActionMenuItem(menu, SWT.RADIO);
			alphaKeysItem.setText("Show keys in alphabetical order");
			naturalKeysItem = new ActionMenuItem(menu, SWT.RADIO);
			naturalKeysItem.setText("Show keys in natural order");
			// The initial radio choice follows the stored key order preference.
			if(AppProperties.INSTANCE.isKeysSortOrderAlpha())
				alphaKeysItem.setSelection(true);
			else
				naturalKeysItem.setSelection(true);
			alphaKeysItem.addSelectionListener(new KeyOrderAlphaListener(this));
			naturalKeysItem.addSelectionListener(new KeyOrderNaturalListener(this));
		}
		
		/**
		 * Adds view items, currently for JSON format selection
		 * @param menu Target menu
		 */
		protected void addJsonFormatItems(Menu menu) {
			new MenuItem(menu, SWT.SEPARATOR);
			mongoShellItem = new ActionMenuItem(menu, SWT.RADIO);
			mongoShellItem.setText("JSON: Mongo Shell Format");
			simpleJsonItem = new ActionMenuItem(menu, SWT.RADIO);
			simpleJsonItem.setText("JSON: Simple Format");
			exportJsonItem = new ActionMenuItem(menu, SWT.RADIO);
			exportJsonItem.setText("JSON: Mongoexport Format");
			// Any style other than Mongo shell or simple multiline selects the mongoexport item.
			ExportField style = AppProperties.INSTANCE.getJsonViewStyle();
			if(style == ExportField.JSON_MONGO_SHELL)
				mongoShellItem.setSelection(true);
			else if(style == ExportField.JSON_SIMPLE_MULTILINE)
				simpleJsonItem.setSelection(true);
			else
				exportJsonItem.setSelection(true);
			//meanwhile, listen for option changes
			mongoShellItem.addSelectionListener(new MongoShellFormatListener(this));
			simpleJsonItem.addSelectionListener(new SimpleJsonFormatListener(this));
			exportJsonItem.addSelectionListener(new MongoexportFormatListener(this));
		}
		
		/**
		 * The indexes must match the item order set in createViewSwitcher: tree, table, JSON.
		 */
		protected void selectView(ViewMode2 viewMode) {
			switch(viewMode) {
			case TREE_VIEW : viewSelector.select(0); break;
			case TABLE_VIEW : viewSelector.select(1); break;
			case JSON_VIEW : viewSelector.select(2); break;
			}
		}
		
		/**
		 * Activates the tree view 
		 */
		@Override
		public boolean selectTreeView() {
			if(busy) return false;
			// Switching is refused while busy. The preference is saved only on an actual change,
			// so repeated selection of the current view does not write settings.
			boolean switched = !controller.isTreeViewSelected();
			controller.showTreeView();
			this.selectViewType(ViewMode2.TREE_VIEW);
			if(switched) {
				AppProperties.INSTANCE.setDefCollView(ViewMode2.TREE_VIEW);
				AppProperties.INSTANCE.save();
			}
			return true;
		}
		
		/**
		 * Activates the table view 
		 */
		@Override
		public boolean selectTableView() {
			if(busy) return false;
			// Switching is refused while busy, and the default view is stored only when the view
			// really changes.
			boolean switched = !controller.isTableViewSelected();
			controller.showTableView();
			this.selectViewType(ViewMode2.TABLE_VIEW);
			if(switched) {
				AppProperties.INSTANCE.setDefCollView(ViewMode2.TABLE_VIEW);
				AppProperties.INSTANCE.save();
			}
			return true;
		}
		
		/**
		 * Activates the JSON view 
		 */
		@Override
		public boolean selectJsonView() {
			if(busy) return false;
			// Switching is refused while busy, and the default view is stored only when the view
			// really changes.
			boolean switched = !controller.isJsonViewSelected();
			controller.showJsonView();
			this.selectViewType(ViewMode2.JSON_VIEW);
			if(switched) {
				AppProperties.INSTANCE.setDefCollView(ViewMode2.JSON_VIEW);
				AppProperties.INSTANCE.save();
			}
			return true;
		}
		
		/**
		 * Returns whether tree view is active
		 * @return Result of trial
		 */
		public boolean isTreeViewSelected() {
			return controller.isTreeViewSelected();
		}
		
		/**
		 * Returns whether table view is active
		 * @return Result of trial
		 */
		public boolean isTableViewSelected() {
			return controller.isTableViewSelected();
		}
		
		/**
		 * Returns whether JSON view is active
		 * @return Result of trial
		 */
		public boolean isJsonViewSelected() {
			return controller.isJsonViewSelected();
		}
		
		/**
		 * Updates the enabled status of navigation buttons
		 * @param enabled Global result of enabled status
		 */
		public void updateNavEnabled(boolean enabled) {
			// Each widget is checked because this can run before createNavBar or after disposal.
			// First and previous need offset > 0; next needs the end not yet reached.
			if(!WidgetUtils.isNullOrDisposed(firstPageItem))
				firstPageItem.setEnabled(enabled && pageOffset > 0);
			if(!WidgetUtils.isNullOrDisposed(prevPageItem))
				prevPageItem.setEnabled(enabled && pageOffset > 0);
			if(!WidgetUtils.isNullOrDisposed(nextPageItem))
				nextPageItem.setEnabled(enabled && !isEOF());
			if(!WidgetUtils.isNullOrDisposed(pageSizeCombo))
				pageSizeCombo.setEnabled(enabled);
		}
		
		/**
		 * Tells whether the last document of the result is shown and no
		 * cursor remains open
		 * @return Result of test
		 */
		protected boolean isEOF() {
			// The index of the last shown document is pageOffset + visible - 1. With offset 100
			// and 50 visible that is 149, which is compared with the store's last index. When a
			// result exists, its cursor must also be closed before the end counts as reached.
			boolean result = pageOffset+countVisibleDocuments()-1 >= pageStore.getLastIndex();
			if(this.currentResult != null)
				result = result && (this.currentResult.getCursor() == null);
			return result;
		}
		
		/**
		 * Tells whether the current result reports further documents
		 * @return Result of test
		 */
		protected boolean hasMoreResults() {
			if(this.currentResult != null) {
				return this.currentResult.hasMore();
			} else
				return false;
		}
		
		/**
		 * Loads a page of results
		 * @param offset Offset in result list
		 * @param size Page size
		 */
		public void loadPage(int offset, int size) {
			showPageItems(offset, size);
		}
		
		/**
		 * Hook for subclasses; does nothing here
		 */
		public void runQueryPage(int pageSize, int skip) {}
		
		/**
		 * Clears the view state and closes query result cursors
		 */
		protected void clearResults() {
			// The page store and added list are emptied before the cursor is closed, leaving no
			// paged state from the old result.
			this.pageStore.clear();
			this.addedDocuments.clear();
			closeCursor();
		}
		
		/**
		 * Binds listeners to selected view controls
		 */
		protected void bindTreeListeners() {
			controller.getTreeView().addListener(new TreeChangeListener(this));
			controller.getTableView().addListener(new TableChangeListener(this));
			controller.getJsonPanel().getMenu().addMenuListener(new ContextMenuListener(this));
		}
		
		/**
		 * Creates and returns the header composite. The composite holds the
		 * cancel button and the progress bar, allowing them to be hidden when
		 * the operation completes and shown again when needed. The rest of
		 * the space is used by a status label field.
		 * @return Header composite
		 */
		protected Composite createHeader() {
			headerComposite = WidgetUtils.createContainer(this, 5);
			cancelToolBar = new ToolBar(headerComposite, SWT.FLAT);
			cancelToolBar.setLayoutData(
					GridDataBuilder.forFill().
					alignment(GridData.BEGINNING, SWT.CENTER).grab(false, false).create());
			ToolItem item = new ToolItem(cancelToolBar, SWT.PUSH);
			item.setImage(imgCancel);
			cancelToolBar.setVisible(false);
			item.addSelectionListener(new CancelListener(this));
			progressHolder = new Composite(headerComposite, SWT.NONE);
			progressHolder.setLayoutData(
					GridDataBuilder.forFill().
					alignment(SWT.FILL, SWT.CENTER).span(1, 1).
					grab(false, false).create());
			progressHolder.setLayout(
					GridLayoutBuilder.newLayout().columns(1).sameWidth(false).
					spacing(0, 0).margins(0, 0).padding(0, 0, 0, 0).create());
			statusLabel = new Label(headerComposite, SWT.NONE);
			statusLabel.setLayoutData(
					GridDataBuilder.forFill().
					alignment(SWT.FILL, SWT.CENTER).span(1, 1).
					grab(true, false).create());
			onHeaderCreated();
			elapsedLabel = new ResultEditor(headerComposite, SWT.NONE).init();
			return headerComposite;
		}
		
		/**
		 * Callback for overriding controls and listener binding after header creation
		 */
		protected void onHeaderCreated() {}
		
		/**
		 * Hook for subclasses
		 */
		protected void onSetup() {}
		
		/**
		 * Initiates an operation handle
		 * @param callbacks Handle to report to
		 * @param cancelConfirm Confirmation for cancelling
		 * @param completeConfirm Confirmation on completion
		 * @param forBulkUpdate Whether an extra style flag is set for bulk updates
		 * @param title
		 * @param headerLines Text lines to appear under the title
		 * @return Operation handle that may be cancelled, or this panel if there is no factory
		 */
		protected ExportJobHandle startOperation(ExportJobHandle callbacks, Function cancelConfirm, Function completeConfirm, boolean forBulkUpdate, String title, String... headerLines) {
			// The base flag is always present. Bulk updates OR in an extra bit on top of it.
			int flags = 131072;
			if(forBulkUpdate) flags |= 0x100000;
			if(operationFactory != null) {
				operationHandle = operationFactory.createMonitor(callbacks, cancelConfirm, completeConfirm, title, flags, headerLines);
				return operationHandle;
			} else {
				// With no factory the panel itself serves as the handle, so callers always get a
				// non-null handle on which to call setRequestId.
				return this;
			}
		}

		@Override
		public void updateProgress(long done, long total) {
			// Late progress reports are ignored after dispose or once clearStatus has ended the
			// busy state.
			if(isDisposed()) return;
			if(!busy) return;
			// The percentage is computed in double to avoid integer division. done 3 of total 8
			// gives 37. A total of 0 or less leaves 0.
			int per = 0;
			if(total > 0) {
				double pcd = done;
				pcd /= total;
				pcd *= 100;
				per = (int)pcd;
			}
			// The value is capped at 100 in case done exceeds total.
			per = Math.min(100, per);
			if(progressBar != null && !progressBar.isDisposed()) {
				progressBar.setSelection(per);
				// done == 0 means the server has not reported yet, so an indeterminate bar is
				// used. SWT style bits are fixed when a widget is created, so switching style
				// means disposing the bar and creating a new one.
				if(done == 0) {
					statusLabel.setText("Waiting for database...");
					//check for indeterminate bar style. Convert thence if needed.
					if((progressBar.getStyle() & SWT.INDETERMINATE) == 0) {
						progressBar.dispose();
						progressBar = new ProgressBar(progressHolder, SWT.SMOOTH | SWT.INDETERMINATE);
						progressBar.setLayoutData(
								GridDataBuilder.forFill().
								alignment(SWT.FILL, SWT.FILL).span(1, 1).
								grab(true, false).create());
						// The holder must be laid out again so the replacement bar takes the old
						// one's place.
						progressHolder.layout(true);
					}
				} else {
					//check for indeterminate bar style
					if((progressBar.getStyle() & SWT.INDETERMINATE) != 0) {
						progressBar.dispose();
						progressBar = new ProgressBar(progressHolder, SWT.SMOOTH);
						progressBar.setLayoutData(
								GridDataBuilder.forFill().
								alignment(SWT.FILL, SWT.FILL).span(1, 1).
								grab(true, false).create());
						// The holder is laid out again after swapping back to a determinate bar.
						progressHolder.layout(true);
					}
					// Example status text: "Copying documents to clipboard (120/500)".
					statusLabel.setText(String.format("%s (%d/%d)", statusMessage, done, total));
				}
			}
		}
		
		/**
		 * Sets status notice and indeterminate progress bar
		 * @param message
		 */
		protected void setStatus(String message) {
			setStatus(message, true);
		}
		
		/**
		 * Sets status notice and progress bar, according to the indeterminate property passed
		 * @param message
		 * @param indeterminate
		 */
		protected void setStatus(String message, boolean indeterminate) {
			setStatusDelayed(message, indeterminate, true);
		}
		
		/**
		 * Sets status notice and progress bar, optionally showing the bar
		 * from a separate thread after a delay
		 * @param message
		 * @param indeterminate
		 * @param delayed Whether to delay showing the progress bar
		 */
		protected void setStatusDelayed(String message, boolean indeterminate, boolean delayed) {
			// Any earlier delayed presenter is stopped before a new one is started.
			if(statusThread != null)
				statusThread.interrupt();
			Display disp = this.getDisplay();
			// Each status request takes a new generation number. The delayed presenter carries
			// curGen, and showProgress ignores it once the number has moved on. clearStatus also
			// increments the number, so a presenter started before a clear never shows a bar.
			final int curGen = ++statusGeneration;
			this.statusMessage = message;
			// setStatusDelayed always resets pendingRefresh, so callers that need it must set it
			// to true after calling setStatus, never before.
			this.pendingRefresh = false;
			this.busy = true; 
			statusShown = false;
			if(delayed) {
				final Runnable pres = new DelayedStatusTask(this, disp, curGen, indeterminate);
				// The presenter runs as a daemon thread, so it never keeps the application alive.
				statusThread = new NamedDaemonThread(pres, "DelayedStatusPresenter " + curGen);
				statusThread.start();
			} else {
				statusThread = null;
				// Without delay, the bar is shown right away on the calling thread, which must be
				// the UI thread.
				showProgress(curGen, indeterminate);
			}
		}
		
		protected void showProgress(final int curGen, boolean indeterminate) {
			if(isDisposed()) return;
			// A stale delayed presenter (its generation was superseded or cleared) must not bring
			// the bar back.
			if(statusGeneration != curGen) return;
			//re-try removing old presenter before creating a new one
			if(progressBar != null && !progressBar.isDisposed())
				progressBar.dispose();
			statusLabel.setText(statusMessage);
			GridData pgd = (GridData)progressHolder.getLayoutData();
			// The holder gets a 250 dp width while active. clearStatus sets the width to 0 so the
			// holder takes no space while hidden.
			pgd.widthHint = WidgetUtils.dp(250);
			progressHolder.setLayoutData(pgd);
			progressHolder.setVisible(true);
			int style = SWT.SMOOTH;
			if(indeterminate) style |= SWT.INDETERMINATE;
			progressBar = new ProgressBar(progressHolder, style);
			progressBar.setLayoutData(
					GridDataBuilder.forFill().
					alignment(SWT.FILL, SWT.FILL).span(1, 1).
					grab(true, false).create());
			//make sure to show the X in active state
			pgd = (GridData)cancelToolBar.getLayoutData();
			// -1 restores the default width, because clearStatus hides the cancel toolbar.
			pgd.widthHint = -1;
			cancelToolBar.setLayoutData(pgd);
			cancelToolBar.setVisible(true);
			// Without this relayout the holder and the X button would not reappear in the header.
			headerComposite.layout(true);
		}
		
		/**
		 * Returns a handle to the server connection
		 */
		@Override
		public DatabaseConnection getClient() {
			return connection;
		}
		
		public void setConnection (DatabaseConnection connection) {
			this.connection = connection;
		}
		
		/**
		 * Returns the associated database name
		 */
		@Override
		public String getDatabase() {
			return database;
		}
		
		public void setDatabase (String database) {
			this.database = database;
		}
		
		/**
		 * Returns the associated collection name
		 */
		@Override
		public String getPrefix() {
			return collection;
		}
		
		public void setCollection (String collection) {
			this.collection = collection;
		}
		
		/**
		 * Sets the initial page size
		 * @param pageSize Page size
		 */
		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
			if(!WidgetUtils.isNullOrDisposed(pageSizeCombo))
				pageSizeCombo.setText("" + pageSize);
		}
		
		/**
		 * Adds appropriate menu items to the context menu
		 */
		public void addMenuItems(Menu menu) {
			// While busy, an empty MenuContext is used, so the menu holds only the always-present
			// "Refresh View" item.
			MenuContext selInfo = new MenuContext();
			if(!busy)
				selInfo = controller.getMenuState();
			buildContextMenu(menu, selInfo);
		}
		
		public MenuContext getSelectionInfo() {
			MenuContext info = new MenuContext();
			if(!busy)
				info = controller.getMenuState();
			return info;
		}
		
		@Override
		public void copySelection (CopyKind copyKind) {
			if(busy) {
				Dialogs.openInformation(getShell(), "Busy", "Previous operation still running!");
				return;
			}
			MenuContext selInfo = getSelectionInfo();
			String data = null;
			// The JSON view copies through its own clipboard handler. data stays null there, so
			// nothing further is written.
			if(this.isJsonViewSelected()) {
				controller.getJsonPanel().getClipboardHandler().copy();
			} else if(selInfo.canCopyValue) {
				ComparisonNode value = controller.getSelectedNode();
				data = this.documentService.exportValue(this, value, copyKind);
			} else if(selInfo.canCopySelection) {
				List selection = controller.getSelectedValues();
				// An empty selection copies nothing and shows no message.
				if(selection == null || selection.size() < 1) return;
				data = documentService.exportDocuments(this, selection);
			}
			if(data != null) {
				try {
					TextTransfer plainTextTransfer = TextTransfer.getInstance();
					Clipboard clipboard = new Clipboard( getDisplay());
					clipboard.setContents(
							new Object[] { data }, 
							new Transfer[] { plainTextTransfer });
					// The clipboard is disposed right after setting contents. A failure is
					// reported in a dialog and in the log.
					clipboard.dispose();
				} catch (Throwable exc) {
					String msg = "Failed to copy selection to clipboard:\n\n"+exc.getMessage();
					Logger.error(msg);
					Dialogs.openConfirm(getShell(), "Copy Selection", msg);
				}
			}
		}
		
		@Override
		public void copyDocuments () {
			if(busy) {
				Dialogs.openInformation(getShell(), "Busy", "Previous operation still running!");
				return;
			}
			MenuContext selInfo = getSelectionInfo();
			if(selInfo.canCopyValue || selInfo.canCopySelection) {
				List selection = controller.getSelectedValues();
				if(selection == null || selection.size() < 1) return;
				// Copying runs as a request whose id is recorded so its result can be matched
				// later. The status bar is determinate because the callback reports counts.
				requestId = documentService.copyDocuments(this, selection, ExportField.JSON_MONGO_SHELL, new ClipboardCallback(), false, getShell());
				setStatus("Copying documents to clipboard", false);
				// This must come after setStatus, because setStatusDelayed resets pendingRefresh
				// to false.
				this.pendingRefresh = true;
			}
		}
		
	
		/**
		 * Clipboard action that depends on the current view
		 */
		public void paste() {
			if(this.isJsonViewSelected()) {
				controller.getJsonPanel().getClipboardHandler().paste();
			} else {
				pasteDocuments();
			}
		}
		
		@Override
		public void pasteDocuments() {
			importDocuments(ExportField.JSON_MONGO_SHELL, IdConflictPolicy.INSERT_WITH_NEW_ID_ON_CLASH);
		}
		
		public void importDocuments(ExportField exportMode, IdConflictPolicy policy) {
			if(busy) {
				Dialogs.openInformation(getShell(), "Busy", "Previous operation still running!");
				return;
			}
			// The user confirms before the clipboard is read. Declining leaves no status and no
			// request.
			boolean confirm = Dialogs.openConfirm(getShell(), "Paste Documents", "Import documents from clipboard?");
			if(!confirm)
				return;
			String clipboardText = readClipboardText(getDisplay());
			if(clipboardText == null) {
				showError("Import Documents", "Clipboard doesn't contain JSON text");
				return;
			}
			// The handle must exist before importJson starts, because the import reports progress
			// to it.
			ExportJobHandle myOp = startOperation(this, null, null, false, "Import Documents", String.format("Target: %s.%s @ %s", this.database, this.collection, this.connection.getServerName()), "Source: clipboard");
			requestId = documentService.importJson(connection, database, collection, clipboardText, myOp, exportMode, policy);
			// The handle needs the request id so it can match later progress and cancellation.
			myOp.setRequestId(requestId);
			setStatus("Importing documents from clipboard", false);
			// This is set after setStatus for the same reason: setStatusDelayed clears
			// pendingRefresh.
			this.pendingRefresh = true;
		}
		
		/**
		 * Returns null when the clipboard holds no text, holds something other than a String, or
		 * cannot be read. The clipboard is always disposed, and errors during disposal are only
		 * logged.
		 */
		public static String readClipboardText(Display display) {
			Clipboard clipboard = null;
			try {	
				TextTransfer plainTextTransfer = TextTransfer.getInstance();
				clipboard = new Clipboard(display);
				Object clipboardData = clipboard.getContents(plainTextTransfer);
				if(clipboardData == null || !(clipboardData instanceof String))
					return null;
				return (String)clipboardData;
			} catch(Throwable exc) {
				Logger.error(exc);
				return null;
			} finally {
				try {
					if(clipboard != null)
						clipboard.dispose();
				} catch(Throwable exc) {
					Logger.warn(exc);
				}
			}
		}
		
		/**
		 * With no selected document, editing is allowed. Otherwise it is allowed only when the
		 * document carries an _id.
		 */
		public boolean hasDocumentId() {
			boolean canDelete = true;
			Document2 doc = controller.getSelectedDocument();
			if(doc != null) {
				canDelete = doc.getId() != null;
			}
			return canDelete;
		}
		
		public void addToSelection() {
			if(controller.isTableViewSelected())
				addElement();
			else
				addField();
		}
		
		/**
		 * Prepares a context menu depending on the current state of the tree or table view
		 * @param menu Context menu
		 */	
		protected void buildContextMenu(Menu menu, MenuContext selInfo) {
			// Every item is added only when its MenuContext flag allows it. Items that change a
			// document are also disabled when hasDocumentId is false.
			MenuItem mi;
			boolean canAccessId = hasDocumentId();
			int modShift = SWT.MOD1 | SWT.SHIFT;
	
			// Single-node edit items appear only when there is no multi-item removal selection.
			// Edit value, remove, add and file items are each mutually exclusive in turn.
			if(!selInfo.canRemoveSelection) {
				if(selInfo.canEditValue) {
					mi = new ActionMenuItem(menu, SWT.PUSH);
					mi.setText("Edit Value / Type...");
					mi.setEnabled(canAccessId);
					mi.setAccelerator(SWT.MOD1+'E');
					mi.setImage(this.imgBlank);
					mi.addSelectionListener(new EditValueListener(this));					
				} else if(selInfo.canEditValueAlt) {
					mi = new ActionMenuItem(menu, SWT.PUSH);
					mi.setText("Edit Value / Type...");
					mi.setEnabled(canAccessId);
					mi.setAccelerator(SWT.MOD1+'E');
					mi.setImage(this.imgBlank);
					mi.addSelectionListener(new EditValueAltListener(this));					
				}
				if(selInfo.canRemoveField) {
					mi = new ActionMenuItem(menu, SWT.PUSH);
					mi.setText("Remove Field...");
					mi.setAccelerator(SWT.DEL);
					mi.setEnabled(canAccessId);
					mi.setImage(this.imgBlank);
					mi.addSelectionListener(new RemoveFieldListener(this));
				} else if(selInfo.canRemoveElement) {
					mi = new ActionMenuItem(menu, SWT.PUSH);
					mi.setText("Remove Element...");
					mi.setAccelerator(SWT.DEL);
					mi.setEnabled(canAccessId);
					mi.setImage(this.imgBlank);
					mi.addSelectionListener(new RemoveElementListener(this));
				}
				if(selInfo.canRenameField) {
					mi = new ActionMenuItem(menu, SWT.PUSH);
					mi.setText("Rename Field...");
					mi.setEnabled(canAccessId);
					mi.setAccelerator(SWT.SHIFT|SWT.F2);
					mi.setImage(this.imgBlank);
					mi.addSelectionListener(new RenameFieldListener(this));
				}
				if(selInfo.canAddElement) {
					mi = new ActionMenuItem(menu, SWT.PUSH);
					mi.setText("Add Element...");
					mi.setEnabled(canAccessId);
					mi.setAccelerator(SWT.MOD1+'K');
					mi.setImage(this.imgBlank);
					mi.addSelectionListener(new AddElementListener(this));
				} else if(selInfo.canAddField) {
					mi = new ActionMenuItem(menu, SWT.PUSH);
					mi.setText("Add Field/Value...");
					mi.setEnabled(canAccessId);
					mi.setAccelerator(SWT.MOD1+'K');
					mi.setImage(this.imgBlank);
					mi.addSelectionListener(new AddFieldValueListener(this));
				} else if(selInfo.canAddFieldColumn) {
					mi = new ActionMenuItem(menu, SWT.PUSH);
					mi.setText("Add Field (Column)...");
					mi.setEnabled(canAccessId);
					mi.setAccelerator(SWT.MOD1+'K');
					mi.setImage(this.imgBlank);
					mi.addSelectionListener(new AddFieldColumnListener(this));
				}
				if(selInfo.canAddTableColumn) {
					ActionMenuItem.addActionItem("Add Table Column...", menu, (event)->{
						addTableColumn();
					}).setImage(this.imgBlank);
				}
				if(selInfo.canSaveLoadFile) {
					ActionMenuItem.addActionItem("Save to File...", menu,
							(event)->{
								saveToFile();
							});
					ActionMenuItem.addActionItem("Load from File...", menu,
							(event)->{
								loadFromFile();
							});
				}
				new MenuItem(menu, SWT.SEPARATOR);
			} //end of special editing/removing items block
	
			if(selInfo.canInsertDocument) {
				mi = new ActionMenuItem(menu, SWT.PUSH);
				mi.setText("Insert Document...");
				mi.setAccelerator(SWT.MOD1+'D');
				mi.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/page_white_add.png"));
				mi.setEnabled(canAccessId);
				mi.addSelectionListener(new InsertDocumentListener(this));
			}
			if(selInfo.canRemoveDocument) {
				mi = new ActionMenuItem(menu, SWT.PUSH);
				mi.setText("Remove Document...");
				mi.setAccelerator(SWT.SHIFT|SWT.DEL);
				mi.setEnabled(canAccessId);
				mi.setImage(this.imgBlank);
				mi.addSelectionListener(new RemoveDocumentListener(this));
			} else if(selInfo.canRemoveSelection) {
				mi = new ActionMenuItem(menu, SWT.PUSH);
				if(this.isJsonViewSelected())
					mi.setText("Remove Selected Documents...");
				else
					mi.setText("Remove Selected Items...");
				mi.setAccelerator(SWT.DEL);
				mi.setEnabled(canAccessId);
				mi.setImage(this.imgBlank);
				mi.addSelectionListener(new RemoveSelectedListener(this));
			}
			if(selInfo.canViewJson) {
				mi = new ActionMenuItem(menu, SWT.PUSH);
				mi.setText("View Document (JSON)...");
				mi.setAccelerator(SWT.F3);
				mi.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/json-view_tz.png"));
				mi.addSelectionListener(new ViewJsonListener(this));
			}
			if(selInfo.canEditJson) {
				mi = new ActionMenuItem(menu, SWT.PUSH);
				mi.setText("Edit Document (JSON)...");
				mi.setAccelerator(SWT.MOD1+'J');
				mi.setEnabled(canAccessId);
				mi.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/page_white_edit.png"));
				mi.addSelectionListener(new EditJsonListener(this));
			}
			// The separator is added only if one of the document items above was added, so the
			// menu never shows a leading or double separator.
			if(selInfo.canInsertDocument || selInfo.canRemoveDocument || selInfo.canRemoveSelection || selInfo.canEditJson || selInfo.canViewJson)
				new MenuItem(menu, SWT.SEPARATOR);
	
			if(selInfo.canCopyValue) {
				mi = new ActionMenuItem(menu, SWT.PUSH);
				mi.setText("Copy Value As Text");
				mi.setAccelerator(SWT.MOD1+'C');
				mi.setImage(this.imgCopy);
				mi.addSelectionListener(new CopyValueTextListener(this));
				mi = new ActionMenuItem(menu, SWT.PUSH);
				mi.setText("Copy Value");
				mi.setAccelerator(SWT.SHIFT|SWT.ALT|'C');
				mi.setImage(this.imgBlank);
				mi.addSelectionListener(new CopyValueListener(this));
				mi = new ActionMenuItem(menu, SWT.PUSH);
				mi.setText("Copy Field");
				mi.setAccelerator(SWT.MOD1|SWT.ALT|'C');
				mi.setImage(this.imgBlank);
				mi.addSelectionListener(new CopyFieldListener(this));
				mi = new ActionMenuItem(menu, SWT.PUSH);
				mi.setText("Copy Document");
				mi.setAccelerator(modShift|'C');
				mi.setImage(this.imgBlank);
				mi.addSelectionListener(new CopyDocumentListener(this));
			} else if(selInfo.canCopySelection) {
				mi = new ActionMenuItem(menu, SWT.PUSH);
				mi.setText("Copy Selected Items");
				mi.setAccelerator(SWT.MOD1+'C');
				mi.setImage(this.imgCopy);
				mi.addSelectionListener(new CopySelectedItemsListener(this));
				mi = new ActionMenuItem(menu, SWT.PUSH);
				mi.setText("Copy Selected Documents");
				mi.setAccelerator(modShift|'C');
				mi.setImage(this.imgCopyMultiple);
				mi.addSelectionListener(new CopySelectedDocumentsListener(this));
			}
			if(selInfo.canPaste) {
				mi = new ActionMenuItem(menu, SWT.PUSH);
				mi.setText("Paste Document(s)...");
				mi.setAccelerator(SWT.MOD1+'V');
				mi.setImage(imgPaste);
				mi.addSelectionListener(new PasteDocumentsListener(this));
			}
			if(selInfo.canExpand || selInfo.canCollapse || selInfo.canExpandAll)
				new MenuItem(menu, SWT.SEPARATOR);
			if(selInfo.canExpand) {
				mi = new ActionMenuItem(menu, SWT.PUSH);
				mi.setText("Expand");
				mi.setAccelerator(SWT.ARROW_RIGHT);
				mi.setImage(this.imgBlank);
				mi.addSelectionListener(new ExpandListener(this));
			}
			if(selInfo.canExpandAll) {
				mi = new ActionMenuItem(menu, SWT.PUSH);
				mi.setText("Expand Recursively");
				mi.setAccelerator(SWT.ALT|SWT.ARROW_RIGHT);
				mi.setImage(this.imgBlank);
				mi.addSelectionListener(new ExpandRecursiveListener(this));
			}
			if(selInfo.canCollapse) {
				mi = new ActionMenuItem(menu, SWT.PUSH);
				mi.setText("Collapse");
				mi.setAccelerator(SWT.ARROW_LEFT);
				mi.setImage(this.imgBlank);
				mi.addSelectionListener(new CollapseListener(this));
			}
			if(selInfo.canFollowReference) {
				new MenuItem(menu, SWT.SEPARATOR);
				mi = new ActionMenuItem(menu, SWT.PUSH);
				mi.setText("Follow Reference");
				mi.setImage(this.imgBlank);
				mi.addSelectionListener(new FollowReferenceListener(this));
			}
			if(selInfo.canStepInto || selInfo.canStepIntoIndividually || selInfo.canStepOut)
				new MenuItem(menu, SWT.SEPARATOR);
			if(selInfo.canStepInto) {
				mi = new ActionMenuItem(menu, SWT.PUSH);
				mi.setText("Step Into");
				mi.setAccelerator(SWT.CR);
				mi.setImage(this.imgBlank);
				mi.addSelectionListener(new StepIntoListener(this));
				// Step Into is the default item, so it is the one triggered by the menu's default
				// action.
				menu.setDefaultItem(mi);
			}
			if(selInfo.canStepIntoIndividually) {
				mi = new ActionMenuItem(menu, SWT.PUSH);
				mi.setText("Step Into Individually");
				mi.setAccelerator(SWT.CR|SWT.SHIFT);
				mi.setImage(this.imgBlank);
				mi.addSelectionListener(new StepIntoIndividualListener(this));
			}
			if(selInfo.canStepOut) {
				mi = new ActionMenuItem(menu, SWT.PUSH);
				mi.setText("Step Out");
				mi.setAccelerator(SWT.BS);
				mi.setImage(this.imgBlank);
				mi.addSelectionListener(new StepOutListener(this));
			}
			if(selInfo.canQueryBuilder) {
				new MenuItem(menu, SWT.SEPARATOR);
				mi = new ActionMenuItem(menu, SWT.PUSH);
				mi.setText("Query Builder...");
				if(!isJsonViewSelected()) {
					mi.setAccelerator(SWT.MOD1+'F');
				}
				mi.setImage(this.imgFind);
				mi.addSelectionListener(new QueryBuilderListener(this));
			}
			new MenuItem(menu, SWT.SEPARATOR);
			mi = new ActionMenuItem(menu, SWT.PUSH);
			mi.setText("Refresh View");
			mi.setAccelerator(SWT.MOD1+'R');
			mi.setImage(this.imgBlank);
			// Refresh View is always listed but enabled only when the context allows it.
			mi.setEnabled(selInfo.canRefreshView);
			mi.addSelectionListener(new RefreshViewListener(this));
			
			if(selInfo.canRefreshDocument) {
				mi = new ActionMenuItem(menu, SWT.PUSH);
				mi.setText("Refresh Document");
				mi.setEnabled(canAccessId);
				mi.setAccelerator(SWT.MOD1|SWT.SHIFT|'R');
				mi.setImage(this.imgBlank);
				mi.addSelectionListener(new RefreshDocumentListener(this));
			}
			
			if(selInfo.canUpdateDialog) {
				new MenuItem(menu, SWT.SEPARATOR);
				mi = new ActionMenuItem(menu, SWT.PUSH);
				mi.setText("Update Dialog...");
				mi.setEnabled(canAccessId);
				mi.setAccelerator(SWT.MOD1|'U');
				mi.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/update_tz.png"));
				mi.addSelectionListener(new UpdateDialogListener(this));
				mi = new ActionMenuItem(menu, SWT.PUSH);
				mi.setText("Remove Dialog...");
				mi.setEnabled(canAccessId);
				mi.setAccelerator(SWT.F8);
				mi.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/remove_tz.png"));
				mi.addSelectionListener(new RemoveDialogListener(this));
			}
				
		} //end of buildContextMenu()
		
		/**
		 * Triggers a view reload
		 */
		public void onRefresh() {
			reloadView();
		}
		
		/**
		 * Collapses all items of the table view
		 */
		public void collapseAll() {
			TableSorter tv = controller.getTableView();
			if(tv != null) {
				tv.setExpanded(false);
			}
		}
		
		/**
		 * Expands all items of the table view
		 */
		public void expandAllNodes() {
			TableSorter tv = controller.getTableView();
			if(tv != null) {
				tv.setExpanded(true);
			}
		}
		
		/**
		 * Refreshes the table view
		 */
		public void refreshTree() {
			TableSorter tv = controller.getTableView();
			if(tv != null) {
				tv.refreshTree();
			}
		}
		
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
		
		/**
		 * Stores a primitive-typed value to a given field
		 * @param target
		 * @param type
		 * @param value
		 */
		@Override
		public void setValue(
				ComparisonNode target, ValueType type, Object value) {
			if(busy) {
				Dialogs.openInformation(getShell(), "Busy", "Previous operation still running!");
				return;
			}
			// Status is set only when the service accepted the request.
			boolean canWork = documentService.setFieldValue(connection, database, collection, this, target, type, value);
			if(canWork)
				setStatus("Setting value of '" + target.getPath() + "'");
		}
		
		/**
		 * Stores a new key and value below the given parent
		 * @param parentObject
		 * @param path
		 * @param pathStart
		 * @param field
		 * @param newType
		 * @param newValue
		 * @param callback
		 */
		@Override
		public void addField(
				ComparisonNode parentObject, List path, int pathStart, String field, ValueType newType, Object newValue, FieldAddCallback callback) {
			if(busy) {
				Dialogs.openInformation(getShell(), "Busy", "Previous operation still running!");
				return;
			}
			ComparisonNode newField = new ComparisonNode(field, newType, newValue);
			boolean canWork = documentService.addFieldValue(
					connection, database, collection, this, 
					parentObject, path, pathStart, newField,
					callback, this.getCollectionForNewDocs(), overwriteConfirm(this.getShell()));
			if(canWork)
				setStatus("Adding new key and value");
		}
		
		/**
		 * Returns true only when "Overwrite" (index 0) is chosen.
		 */
		public static Function overwriteConfirm(Shell shell) {
			Function<ComparisonNode, Boolean> result = node->{
				return Dialogs.openCustom(shell, "Set Value", String.format(
					"Do you want to overwrite parent key\n'%s' of type %s:\n%s\n?",
					node.getPath(), node.getType().toString(), node.toString()),
					MessageDialog.QUESTION, "&Overwrite", "&Cancel", true) == 0;
			};
			return result;
		}
		
		/**
		 * Applies the name of the currently edited field
		 * @param name New field name
		 */
		@Override
		public void renameField(
				ComparisonNode target, String name) {
			if(busy) {
				Dialogs.openInformation(getShell(), "Busy", "Previous operation still running!");
				return;
			}
			boolean canWork = documentService.renameField(connection, database, collection, this, target, name);
			if(canWork)
				setStatus("Renaming field '" + target.getPath() + "'");
		}
		
		/**
		 * Updates the status field with information on the current selection
		 */
		@Override
		public void selectionChanged() {
			// While busy, the status label keeps the operation message.
			if(busy) return;
			int length = controller.getSelectionCount();
			if(length == 0)
				statusLabel.setText("");
			if(this.isJsonViewSelected())
				statusLabel.setText(length + StringUtils2.pluralSuffix(" document", length) + " selected");
			else
				statusLabel.setText(length + StringUtils2.pluralSuffix(" item", length) + " selected");
		}
		
		/**
		 * Adds a page of documents to the tree view
		 * @param offset Page offset
		 * @param size Page size
		 * @return Number of items loaded
		 */
		protected int showPageItems(int offset, int size) {
			List page = this.pageStore.getRange(offset, size);
			DocumentList list = new DocumentList(getPrefix());
			list.setVisible(false);
			list.setDocuments(page);
			// pageOffset must be updated before assignDocumentNames, because the numbering starts
			// from it.
			this.pageOffset = offset;
			assignDocumentNames(list);
			this.controller.setDocumentList(list);
			this.updatePageLabel(offset);
			if(!WidgetUtils.isNullOrDisposed(firstPageItem))
				firstPageItem.setEnabled(offset > 0);
			if(!WidgetUtils.isNullOrDisposed(prevPageItem))
				prevPageItem.setEnabled(offset > 0);
			if(!WidgetUtils.isNullOrDisposed(nextPageItem))
				nextPageItem.setEnabled(!isEOF());
			// Grouping follows the default locale, for example "1,234", while the range label
			// always uses Locale.US.
			NumberFormat format = NumberFormat.getIntegerInstance();
			format.setGroupingUsed(true);
			StringBuilder status = new StringBuilder();
			status.append("Displaying ");
			status.append(format.format(page.size()));
			status.append(StringUtils2.pluralSuffix(" document", page.size()));
			statusLabel.setText(status.toString());
			// This marks the page summary as persistent, so the next clearStatus leaves it in
			// place.
			this.statusShown = true;
			return page.size();
		}
		
		/**
		 * Assigns names to the document nodes in the list
		 * @param documentList
		 */
		protected void assignDocumentNames(DocumentList documentList) {
			if(documentList == null) return;
			StringBuilder name;
			// Numbers are 1-based from the page offset. At offset 100 the first document is named
			// "(101) {_id : ...}".
			int i = this.pageOffset;
			for(Document2 doc : (List<Document2>)documentList.getDocuments()) {
				if(doc == null) continue;
				// Inserted documents keep their "(added)" name and do not use up a number, so
				// result numbering stays continuous.
				if(doc.isNew) continue;
				name = new StringBuilder();
				name.append('(');
				name.append(++i);
				name.append(") {" + doc.getIdFieldName() + " : ");
				name.append(valueFormatter.formatId(doc.getId()));
				name.append('}');
				doc.setName(name.toString());
			}
		}
		
		/**
		 * Returns the number of documents currently visible in the document list
		 * @return Document count
		 */
		protected int countVisibleDocuments() {
			DocumentList list = getDocumentList();
			if(list == null)
				return 0;
			// Documents inserted during viewing are appended to the list but are not part of the
			// result, so they are excluded. A list of 52 with 2 added gives 50.
			int visible = list.size() - addedDocuments.size();
			return visible;
		}
		
		/**
		 * Updates the page range label
		 * @param offset Current page offset
		 */
		protected void updatePageLabel(int offset) {
			if(WidgetUtils.isNullOrDisposed(pageRangeLabel))
				return;
			int count = countVisibleDocuments();
			StrBuilder builder = new StrBuilder();
			builder.append("Documents ");
			// With offset 100 and 50 visible the label reads "Documents 101 to 150". An empty page
			// reads "Documents -- to --".
			if(count > 0) {
				builder.append(
						NumberFormat.getNumberInstance(Locale.US).format(
								offset+1));
				builder.append(" to ");
				builder.append(
						NumberFormat.getNumberInstance(Locale.US).format(
								offset+count));
			} else
				builder.append("-- to --");
			// Example suffix with two inserted documents: " (+ 2 added)".
			if(addedDocuments.size() > 0) {
				builder.append(" (+ ");
				builder.append(
						NumberFormat.getNumberInstance(Locale.US).format(
								addedDocuments.size()));
				builder.append(" added)");
			}
			pageRangeLabel.setText(builder.toString());
			// The parent is relaid out because the label's width changes with its text.
			pageRangeLabel.getParent().layout(true, true);
		}
		
		/**
		 * Moves to the given page, asking first if documents were
		 * added on the current one
		 * @param offset Page offset
		 * @param size Page size
		 */
		protected void navigateToPage(int offset, int size) {
			// Added documents are not in the result and will not come back after leaving the page.
			// Button 0 (OK) proceeds; "Stay On Page" or closing the dialog cancels the move.
			if(addedDocuments.size() > 0) {
				int btn = Dialogs.openCustom(getShell(), "Added Documents", "You have manually added documents on this page. These documents have been written to your collection.\n\nNote that these newly added documents were not part of your current result set and will not be shown again here when you move away from the current page.",
						MessageDialog.INFORMATION, IDialogConstants.OK_LABEL, "Stay On Page", true);
				if(btn != 0) return;
				// The list is cleared only after the user agrees, so staying on the page keeps the
				// added documents counted.
				addedDocuments.clear();
			}
				
			// Both branches show the range from the page store. A page already stored is shown at
			// once, which also resets the elapsed time and refocuses the view.
			if(this.pageStore.isStored(offset, size)) {
				showPageItems(offset, size);
				elapsedLabel.setText("0s");
				controller.focus();
			} else {
				loadPage(offset, size);
			}
		}
		
		/**
		 * Tells if there is a cursor open
		 * @return Cursor presence state
		 */
		protected boolean hasCursor() {
			if(this.currentResult != null
					&& this.currentResult.getCursor() != null)
				return true;
			else
				return false;
		}
		
		/**
		 * Returns the current cursor position
		 * @return Cursor position, or -1
		 */
		protected int cursorPosition() {
			// Returns -1 when there is no result or no open cursor.
			if(this.currentResult != null
					&& this.currentResult.getCursor() != null)
				return this.currentResult.getCursorPosition();
			else
				return -1;
		}
		
		@Override
		public void setResult(QueryResult result, boolean showElapsed) {
			if(isDisposed()) return;
			// Results whose request id differs from the latest one are dropped. This covers
			// results for superseded requests and results that arrive after clearStatus has reset
			// the id to -1, so they cannot overwrite the view.
			if(result != null && result.getRequestId() != this.requestId) {
				Logger.debug("Discarding cancelled result for " + result.getRequestId());
				return;
			}
			this.currentResult = result;
			// A new result replaces the page, so documents inserted on the old page are no longer
			// tracked.
			this.addedDocuments.clear();
			if(result == null) {
				showPageItems(0, pageSize);
				if(showElapsed) {
					statusLabel.setText("0 documents in result");
					this.statusShown = true;
				}
			} else {
				// The store receives the fetched documents and the total count, and the page is
				// shown at the result's own offset.
				this.pageStore.load(result.getDocumentList().getDocuments(), result.getCount());
				showPageItems(result.getOffset(), pageSize);
				if(showElapsed) {
					// The view counts as unmodified only for results shown with elapsed time.
					this.dirty = false;
				}
				elapsedLabel.setText(result.getElapsedText());
				controller.focus();
			}
		}
		
		/**
		 * Called if a loading operation fails
		 */
		@Override
		public void onFetchFailed(String error) {
			showError("Failed to retrieve documents", error);
			clearStatus();
			closeCursor();
		}
		
		/**
		 * Closes the current query result's cursor
		 */
		protected void closeCursor() {
			// Errors on close are ignored. The cursor is always cleared in finally, so hasCursor
			// and isEOF see it as gone.
			if(this.currentResult != null && this.currentResult.getCursor() != null) {
				try {
					Logger.debug("Closing previous cursor");
					this.currentResult.getCursor().close();
				} catch(Throwable exc) {
				} finally {
					this.currentResult.setCursor((Closeable)null);
				}
			}
		}
	
		/**
		 * Sets the time duration of the current operation
		 * @param dur
		 */
		public void setDuration(Duration dur) {
			duration = dur;
		}
		
		/**
		 * Updates the changed field in the view
		 */
		@Override
		public void onNodeChanged (ComparisonNode field) {
			if(isDisposed()) return;
			this.dirty = true;
			controller.updateNode(field);
		}
		
		@Override
		public void onNodeRemoved (ComparisonNode field) {
			if(isDisposed()) return;
			// Only fields inside an EmbeddedDocument are handled here; other parents leave the
			// view unchanged. Tree view in copy mode uses detachAsCopy; all other cases use
			// detachOriginal.
			final ComparisonNode parent = field.getParent();
			if(parent != null && parent instanceof EmbeddedDocument) {
				final EmbeddedDocument cont = (EmbeddedDocument)parent;
				ComparisonNode other;
				if(controller.isTreeViewSelected())
					if(controller.getTreeView().isCopyMode())
						other = cont.detachAsCopy(field);
					else
						other = cont.detachOriginal(field);
				else
					other = cont.detachOriginal(field);
				cont.removeChild(field);
				notifyChange(cont, ChangeKind.FIELD_REMOVED);
				// The node returned by the detach call receives the selection after the field is
				// gone.
				controller.selectNode(other);
			}
		}
		
		@Override
		public void notifyChange (ComparisonNode field, ChangeKind kind) {
			if(isDisposed()) return;
			dirty = true;
			controller.notifyChange(field, kind);
		}
		
		/**
		 * Reloads the given document's fields
		 * @param document
		 */
		@Override
		public void refreshDocument (
				Document2 document) {
			if(isDisposed()) return;
			// The current result's projection is passed along, or null when there is no result.
			Object key = currentResult != null ? currentResult.getProjection() : null;
			int rid = documentService.refreshDocument(connection, database, collection, this, document, key);
			// A negative id means no request was started, so status and flags stay untouched.
			if(rid >= 0) {
				this.requestId = rid;
				// No delay here, so the bar appears immediately.
				setStatusDelayed("Refreshing document", true, false);
				this.pendingRefresh = true;
				this.fullRefresh = true;
			}
		}
	
		/**
		 * Requests executing of the given task on the display thread
		 * @param run
		 */
		@Override
		public void asyncExecOnUiThread (Runnable run) {
			// Tasks are silently dropped when the panel or its display is already disposed,
			// whether when posted or when they come to run.
			if(isDisposed()) return;
			Display disp = getDisplay();
			if(disp.isDisposed()) return;
			disp.asyncExec(() -> { if(!isDisposed()) run.run(); });
		}
		
		/**
		 *  Presents an information pop-up
		 * @param title
		 * @param message
		 */
		@Override
		public void showInformation(String title, String message) {
			if(isDisposed()) return;
			// Status is cleared even when there is no message to show.
			clearStatus();
			// A null or empty message shows no dialog.
			if(Strings.isNullOrEmpty(message)) return;
			Dialogs.openInformation(getShell(), title, message);
		}
		
		@Override
		public void showRefreshPrompt(String title, String message, boolean offerRefresh) {
			if(isDisposed()) return;
			clearStatus();
			if(Strings.isNullOrEmpty(message)) return;
			if(offerRefresh) {
				message += "\n\nWould you like to refresh your view?";
				// Button 0 is "Refresh View". Closing the dialog does not refresh.
				int ret = Dialogs.openCustom(getShell(), title, message,  MessageDialog.INFORMATION,
						"Refresh View", IDialogConstants.CLOSE_LABEL, true);
				if(ret == 0)
					refresh();
			} else {
				Dialogs.openInformation(getShell(), title, message);
			}
		}
		
		/**
		 * Informs the user about the result and prompts for
		 * refreshing the current view
		 * @param message
		 */
		@Override
		public void showRefreshConfirm(String title, String message) {
			if(isDisposed()) return;
			clearStatus();
			if(Strings.isNullOrEmpty(message)) return;
			int result = Dialogs.openCustom(getShell(), title, message, MessageDialog.ERROR, 
					"Refresh View", IDialogConstants.CLOSE_LABEL, false);
			if(result == 0)
				refresh();
		}
		
		/**
		 * Resets progress bar and status message
		 */
		@Override
		public void clearStatus() {
			if(isDisposed()) return;
			// Navigation is re-enabled whenever an operation ends.
			updateNavEnabled(true);
			if(statusThread != null)
				statusThread.interrupt();
			// Bumping the generation invalidates any pending delayed presenter, even one that is
			// not interruptible in time.
			statusGeneration++;
			// A persistent message such as "Displaying N documents" survives, and only transient
			// status text is wiped.
			if(!statusShown) 
				statusLabel.setText("");
			if(progressBar != null) {
				progressBar.dispose();
				progressBar = null;
			}
			GridData pgd = (GridData)progressHolder.getLayoutData();
			pgd.widthHint = 0;
			progressHolder.setLayoutData(pgd);
			progressHolder.setVisible(false);
			cancelToolBar.setVisible(false);
			headerComposite.layout(true);
			this.pendingRefresh = false;
			this.fullRefresh = false;
			this.busy = false;
			operationHandle = null;
			// From here on, any result or callback tagged with the old request id is rejected by
			// setResult and isCurrentRequest.
			requestId = -1;
		}
		
		/**
		 * Sets the ID for a running server operation
		 * @param reqId ID for the request, according to the backend
		 */
		@Override
		public void setRequestId(int reqId) {
			this.requestId = reqId;
		}
		
		/**
		 * Returns whether a given ID matches the running request for this context
		 * @param reqId ID to test by
		 * @return Whether the passed ID is the right one
		 */
		@Override
		public boolean isCurrentRequest(int reqId) {
			return reqId == this.requestId;
		}
		
		/**
		 * Shows an error window
		 * @param title
		 * @param message
		 */
		@Override
		public void showError(String title, String message) {
			if(isDisposed()) return;
			Dialogs.openError(getShell(), title, message);
		}
		
		/**
		 * Shows an information window
		 * @param title
		 * @param message
		 */
		@Override
		public void showInfo(String title, String message) {
			if(isDisposed()) return;
			Dialogs.openInformation(getShell(), title, message);
		}
		
		@Override
		public void showDocumentCount(long count) {
			if(isDisposed()) return;
			String title = "Document Count";
			String message = NumberFormat.getNumberInstance(Locale.US).format(count) + " " + StringUtils2.pluralize("document", count) + " found matching your search criteria";
			int result = Dialogs.openCustom(getShell(), title, message, MessageDialog.INFORMATION,
					"&OK", "&Copy Value To Clipboard", true);
			// Index 1 is the second button, "Copy Value To Clipboard".
			if(result == 1) {
				try {
					TextTransfer plainTextTransfer = TextTransfer.getInstance();
					Clipboard clipboard = new Clipboard(getDisplay());
					clipboard.setContents(
							new Object[] { Long.toString(count) },
							new Transfer[] { plainTextTransfer });
					clipboard.dispose();
				} catch (Throwable exc) {
					Logger.error(exc);
				}
			}
		}
	
		/**
		 * Reports a value editing error. Reverts to the old value 
		 * and clears progress
		 * @param field
		 * @param oldValue
		 * @param error
		 */
		@Override
		public void onUpdateError(ComparisonNode field, Object oldValue, String error) {
			if(isDisposed()) return;
			String msg = "Couldn't store value in field '"+field.getPath()+"'!\n" + error;
			Dialogs.openError(getShell(), "Update error", msg);
			field.setValue(oldValue);
			controller.updateNode(field);
			clearStatus();
		}
		
		/**
		 * Reports a field renaming error. Reverts to the old field name
		 * @param field Field that the rename was attempted on
		 * @param oldName Previous field name
		 * @param error Error message
		 */
		@Override
		public void onRenameError(ComparisonNode field, String oldName, String error) {
			if(isDisposed()) return;
			String msg = "Couldn't rename field to '"+field.getPath()+"'!\n" + error;
			Dialogs.openError(getShell(), "Rename error", msg);
			field.setName(oldName);
			controller.updateNode(field);
		}
		
		@Override
		public void replaceDocument(Document2 oldDoc, Document2 newDoc) {
			if(isDisposed()) return;
			newDoc.setName(oldDoc.getName());
			pageStore.replace(oldDoc, newDoc);
			controller.replaceDocument(oldDoc, newDoc);
		}
	
		/**
		 * Refreshes a modified document and the page label
		 * @param treeChange
		 */
		@Override
		public void onDocumentChanged(Document2 treeChange) {
			if(isDisposed()) return;
			this.dirty = true;
			controller.refreshDocument(treeChange);
			updatePageLabel(pageOffset);
		}
		
		/**
		 * Allows providing a document list to be processed by page buttons
		 * and copy/paste commands
		 * @return Document list object
		 */
		@Override
		public DocumentList getDocumentList() {
			// Returns null until a controller is set.
			if(controller == null) return null;
			return controller.getDocumentList();
		}
		
		/**
		 * Allows providing access the the client activity indicator
		 * @return NULL by default
		 */
		@Override
		public BusyDrawable getBusyDrawable() {
			return null;
		}
		
		/**
		 * Revisits the current page
		 */
		@Override
		public void refresh() {
			if(isDisposed()) return;
			runQueryPage(this.pageSize, this.pageOffset);
		}
		
		@Override
		public void insertDocument() {
			if(busy) {
				Dialogs.openInformation(getShell(), "Busy", "Previous operation still running!");
				return;
			}
			InsertDocumentDialog dlg = new InsertDocumentDialog(getShell(), this);
			int result = dlg.open();
			// Only OK (0) proceeds. Cancelling leaves no status and no request.
			if(result != 0) return;
			String json = dlg.getDocumentJson();
			try {
			boolean canWork = documentService.insertDocument(
					connection, database, collection, json, 
					(BiConsumer<String, Document2>) (error, doc)->{
						// The callback may come from a worker thread, so the UI work is posted to
						// the display thread.
						if(isDisposed()) return;
						asyncExecOnUiThread(()->{
							if(Strings.isNullOrEmpty(error)) {
								// The document is marked new and named "(added)" so numbering and
								// the visible count skip it.
								doc.isNew = true;
								doc.setName("(added) {_id : " + valueFormatter.formatId(doc.getId()) + "}");
								this.getDocumentList().addDocument(doc);
								onDocumentChanged(doc);
								addedDocuments.add(doc);
								// The label is updated again after the add so that the "(+ n
								// added)" suffix includes this document.
								updatePageLabel(pageOffset);
							} else {
								showError("Failed to insert document", error);
							}
							// Status is cleared on both success and failure.
							clearStatus();
						});
					});
			if(canWork)
				setStatus("Adding document");
			} catch(JsonSyntaxException exc) {
				Dialogs.openInformation(getShell(), "JSON Parse Error", exc.getMessage() + " at line " + exc.getLine() + ", col " + exc.getColumn());
			}
		}
		
		@Override
		public void refreshSelectedDocument() {
			if(busy) {
				Dialogs.openInformation(getShell(), "Busy", "Previous operation still running!");
				return;
			}
			ComparisonNode target = controller.getFocusedNode();
			if(target == null) return;
			refreshDocument(target.getDocument());
		}
		
		@Override
		public void deleteDocument() {
			if(busy) {
				Dialogs.openInformation(getShell(), "Busy", "Previous operation still running!");
				return;
			}
			ComparisonNode target = controller.getFocusedNode();
			if(target == null) return;
			
			final Document2 doc = target.getDocument();
			boolean canWork = deleteDocumentCore(
				connection, database, collection, 
				this, doc, this.documentService, this.valueFormatter,
				getShell(), (Consumer<String>) (error)->{
					// The panel may be gone when the server answers, so UI work is skipped or
					// posted to the display thread.
					if(isDisposed()) return;
					asyncExecOnUiThread(()->{
						if(Strings.isNullOrEmpty(error)) {
							// Inserted documents live only in addedDocuments. Result documents
							// leave the page store, and the result count drops by one.
							if(doc.isNew) {
								this.addedDocuments.remove(doc);
							} else {
								pageStore.remove(doc);
								if(this.currentResult != null) {
									currentResult.decrementCount();
								}
							}
							DocumentList list = controller.getDocumentList();
							if(list != null) {
								list.removeDocument(doc);
								// Renumbering closes the gap. After deleting "(3)" of five
								// documents, the former (4) and (5) become (3) and (4).
								assignDocumentNames(list);
							}
							onDocumentChanged(null);
						} else {
							showError("Failed to delete document", error);
						}
						clearStatus();
					});
	
				});
			if(canWork)
				setStatus("Deleting document");
		}
		
		/**
		 * Remote document deletion sub-task
		 * @param connection
		 * @param database
		 * @param collection
		 * @param jobHandle
		 * @param doc
		 * @param documentService
		 * @param formatter
		 * @param shell
		 * @param consumer
		 * @return Whether operation can continue
		 */
		public static boolean deleteDocumentCore(
				DatabaseConnection connection, String database,
				String collection, ExportJobHandle jobHandle,
				Document2 doc, CollectionExporter documentService, QueryRenderer formatter, Shell shell, Consumer consumer) {
			// A null id means _id is excluded from the displayed fields, so the document cannot be
			// addressed.
			Object idValue = doc.idValueOf(formatter);
			if(idValue == null) {
				jobHandle.showError("Failed to delete document", "_id field is currently excluded.");
				return false;
			}
			// Only the "Delete Document" button (index 0) proceeds.
			if(Dialogs.openCustom(
					shell, "Delete document", "Delete document with _id '" + formatter.renderQuoted(idValue) + "' ?",
					MessageDialog.QUESTION, "&Delete Document", "&Cancel", true) != 0)
				return false;
			// Returns true only when the service accepted the request. The consumer then reports
			// the outcome.
			if(!documentService.deleteDocument(connection, database, collection, doc, consumer)) {
				jobHandle.showError("Failed to delete document", "_id field is currently excluded.");
				return false;
			} else
				return true;
		}
		
		@Override
		public void editValue() {
			if(busy) {
				Dialogs.openInformation(getShell(), "Busy", "Previous operation still running!");
				return;
			}
			ComparisonNode target = controller.getSelectedNode();
			if(target == null) return;
			boolean canWork = editValueCore(
					connection, database, collection, 
					this, target, this.getCollectionForNewDocs(), getShell(), documentService, valueFormatter, documentService.getEditorOptions());
			if(canWork)
				setStatus("Editing value of '" + target.getPath() + "'");
		}
		
		public void openObjectIdEditor() {
			ComparisonNode target = controller.getSelectedNode();
			if(target == null) return;
			if(target.getType() == ValueType.OBJECT_ID) {
				if(refDatabase.isEmpty())
					refDatabase = this.database;
				if(refCollection.isEmpty())
					refCollection = this.collection;
				FollowReferenceDialog frd = new FollowReferenceDialog(getShell(), connection,
						valueFormatter.getFragmentFactory().createFragment(target.getValue()).text, refDatabase, refCollection);
				if(frd.open() != 0) return;
				refDatabase = frd.getDatabase();
				refCollection = frd.getCollection();
			}
			this.onFieldEdited(target);
		}
		
		/**
		 * Hook for subclasses
		 */
		protected void onFieldEdited(ComparisonNode target) {
		}
		
		/**
		 * An empty value switches off the target-collection option in editValueCore,
		 * renameFieldCore and addFieldCore, which test with isNullOrEmpty.
		 */
		public String getCollectionForNewDocs() {
			return "";
		}
	
		/**
		 * Returns the query context; by default the collection for new documents
		 * @return Query context
		 */
		protected String getQueryContext() {
			return this.getCollectionForNewDocs();
		}
	
		protected void handleException(Exception exc) {
			Dialogs.openConfirm(getShell(), "Error", exc.getMessage());
		}
		
		/**
		 * The filter is built from the selected documents. Ids 1 and 2 give "{ _id: { $in: [1,2] }
		 * }", one document gives "{ _id: <id> }", and no selection gives "".
		 */
		@Override
		public void updateDocuments(boolean selectedSearchQuery) {
			String criteria;
			List selection = this.controller.getSelectedDocuments();
			if(selection.size() > 1) {
				//Expected: { _id: { $in: [ ... selection elements ... ] } }
				StringBuilder builder =  new StringBuilder();
				builder.append("{ _id: { $in: [");
				for(int i=0; i < selection.size(); i++) {
					builder.append(
							documentService.formatValue(((Document2)selection.get(i)).getId(),
							JsonWriterMode.FIELD_VALUE_ONLY));
					if(i<selection.size()-1)
						builder.append(',');
				}
				builder.append("] } }");
				criteria = builder.toString();
			} else if(selection.size() == 1) {
				Document2 selDoc = (Document2)selection.get(0);
				criteria = "{ _id: " + documentService.formatValue(selDoc.getId(), JsonWriterMode.FIELD_VALUE_ONLY) + " }";
			} else
				criteria = "";
			final UpdateDocumentsDialog dlg = new UpdateDocumentsDialog(getShell(), this);
			dlg.setQueryContext(getQueryContext());
			dlg.setFilter(criteria);
			// The search-query flag wins. Otherwise selection mode applies only when there are
			// criteria.
			if(selectedSearchQuery)
				dlg.setMode(UpdateMode.SEARCH_QUERY);
			else if(!criteria.isEmpty())
				dlg.setMode(UpdateMode.SELECTION);
			StringBuilder updateStr = new StringBuilder();
			List selectedNodes = this.controller.getSelectedValues();
			int opCount = 0;
			if(selectedNodes.size() == 0) {
				dlg.setUpdate("{ $set: {} }");
			} else {
				boolean needCommas = false;
				updateStr.append("{ $set: {");
				for(Object obj : selectedNodes) {
					// Whole documents and hidden nodes are skipped. Each remaining node adds
					// "path: value" with its full path.
					if(obj instanceof Document2) continue;
					ComparisonNode node = (ComparisonNode)obj;
					if(node.isDocumentId()) continue;
					if(needCommas)
						updateStr.append(",");
					else
						needCommas = true;
					updateStr.append(documentService.formatValue(node, JsonWriterMode.FIELD_WITH_FULL_PATHNAME));
					opCount++;	
				}
				updateStr.append(" } }");
			}
			// When the selection yields no $set entry, the single selected node is used if it is a
			// visible field.
			if(opCount == 0) {
				ComparisonNode node = this.controller.getSelectedNode();
				if(node != null && !(node instanceof Document2) && !node.isDocumentId()) {
					updateStr = new StringBuilder();
					updateStr.append("{ $set: { ");
					updateStr.append(documentService.formatValue(node, JsonWriterMode.FIELD_WITH_FULL_PATHNAME));
					updateStr.append(" } }");
				}
			}
			dlg.setUpdate(updateStr.toString());
			int result = dlg.open();
			// Only OK (0) sends the update.
			if(result != 0) return;
			final UpdateCallback uc = new UpdateCallback(this);
			try {
			documentService.updateDocuments(connection, database, collection, dlg.getFilter(),
					dlg.getUpdate(), dlg.isUpsert(), dlg.isMulti(),
					this, uc, uc);
			} catch(JsonSyntaxException exc) {
				Dialogs.openInformation(getShell(), "Parse Error", "Invalid update JSON: " + exc.getMessage() + " at line " + exc.getLine() + ", col " + exc.getColumn());
				return;
			}
			
			setStatusDelayed("Updating documents", true, false);
			this.pendingRefresh = false;
		}
		
		@Override
		public void removeDocuments(boolean selectedSearchQuery) {
			String criteria;
			List selection = this.controller.getSelectedDocuments();
			// Several documents are matched by _id with $in. A single document is matched on the
			// selected values with full paths instead.
			if(selection.size() > 1) {
				//Expected: { _id: { $in: [ ... selection elements ... ] } }
				StringBuilder builder =  new StringBuilder();
				builder.append("{ _id: { $in: [");
				for(int i=0; i < selection.size(); i++) {
					builder.append(
							documentService.formatValue(((Document2)selection.get(i)).getId(),
							JsonWriterMode.FIELD_VALUE_ONLY));
					if(i<selection.size()-1)
						builder.append(',');
				}
				builder.append("] } }");
				criteria = builder.toString();
			} else if(selection.size() == 1) {
				List selected = this.controller.getSelectedValues();
				if(selected.size() == 0)
					criteria = "";
				else {
					int opCount = 0;
					StringBuilder builder =  new StringBuilder();
					builder.append("{ ");
					boolean needCommas = false;
					boolean seenId = false;
					ComparisonNode node;
					for(Object obj : selected) {
						// A selected document contributes its _id node.
						if(obj instanceof Document2)
							node = ((Document2) obj).getId();
						else
							node = (ComparisonNode)obj;
						if(node == null) continue;
						// At most one hidden node is included in the filter.
						if(node.isDocumentId()) {
							if(seenId) continue;
							seenId = true;
						}
						if(needCommas)
							builder.append(",");
						else
							needCommas = true;
						builder.append(
								documentService.formatValue(node, JsonWriterMode.FIELD_WITH_FULL_PATHNAME));
						opCount++;
					}
					builder.append(" }");
					// When nothing was added, the single selected non-document node is used as the
					// filter.
					if(opCount == 0) {
						node = this.controller.getSelectedNode();
						if(node != null && !(node instanceof Document2)) {
							builder = new StringBuilder();
							builder.append("{ ");
							builder.append(documentService.formatValue(node, JsonWriterMode.FIELD_WITH_FULL_PATHNAME));
							builder.append(" }");
						}
					}
					criteria = builder.toString();
				}
			} else
				criteria = "";
			final RemoveDocumentsDialog dlg = new RemoveDocumentsDialog(getShell(), this);
			dlg.setQueryContext(getQueryContext());
			dlg.setFilter(criteria);
			if(selectedSearchQuery)
				dlg.setMode(QueryMode.SEARCH_QUERY);
			else if(!criteria.isEmpty())
				dlg.setMode(QueryMode.SELECTION);
			int result = dlg.open();
			if(result != 0) return;
	
			// The same consumer handles success and failure: it clears status, refreshes, and
			// shows the server message.
			Function consumer = (msg)->{
				if(isDisposed()) return null;
				clearStatus();
				refresh();
				Dialogs.openInformation(getShell(), "Remove Documents", (String)msg);
				return null;
			};
			try {
			documentService.removeDocuments(connection, database, collection, dlg.getFilter(),
					this, consumer, consumer);
			} catch(JsonSyntaxException exc) {
				Dialogs.openInformation(getShell(), "Parse Error", "Invalid remove JSON: " + exc.getMessage() + " at line " + exc.getLine() + ", col " + exc.getColumn());
				return;
			}
			
			setStatusDelayed("Removing documents", true, false);
			this.pendingRefresh = false;
		}
		
		@Override
		public void renameFieldDialog() {
			if(busy) {
				Dialogs.openInformation(getShell(), "Busy", "Previous operation still running!");
				return;
			}
			ComparisonNode target = controller.getSelectedNode();
			if(target == null) return;
			boolean canWork = renameFieldCore(
					connection, database, collection,
					this, target, this.getCollectionForNewDocs(), this.getShell(), documentService, this.valueFormatter, documentService.getEditorOptions());
			if(canWork)
				setStatus("Renaming field '" + target.getPath() + "'");
		}
		
		/**
		 * Common sub-task for implementing rename field
		 * @param connection
		 * @param database
		 * @param collection
		 * @param jobHandle
		 * @param oldField
		 * @param targetCollection
		 * @param shell
		 * @param documentService
		 * @param formatter
		 * @param options
		 * @return Whether operation can continue
		 */
		public static boolean renameFieldCore(
				DatabaseConnection connection, String database, String collection,
				ExportJobHandle jobHandle, ComparisonNode oldField, String targetCollection,
				Shell shell, CollectionExporter documentService, QueryRenderer formatter, EditorOptions options) {
			final String title = "Rename Field";
			ComparisonNode parent = oldField.getParent();
			if(parent == null || !(parent instanceof EmbeddedDocument)) {
				Dialogs.openError(shell, title, "Field has no Object parent");
				return false;
			}
			Object idValue = parent.idValueOf(formatter);
			if(idValue == null) {
				Dialogs.openError(shell, title, "_id field is currently excluded.");
				return false;
			}
			// Nodes with a source field get the last two dialog options switched off. The
			// target-collection option also needs a non-empty target collection.
			boolean inNoName = oldField.getSourceField() != null ? true : false;
			RenameFieldDialog dlg = new RenameFieldDialog(shell, formatter, options);
			if(dlg.openRename((EmbeddedDocument)parent, oldField.getName(), oldField.getValue(),
					oldField.getType(),
					!inNoName && !Strings.isNullOrEmpty(targetCollection), !inNoName) != 0)
				return false;
			return documentService.renameField(connection, database, collection,
					jobHandle, oldField, targetCollection, dlg.getFieldName(), dlg.getOptions());
		}
		
		/**
		 * Common sub-task for implementing add field
		 * @param connection
		 * @param database
		 * @param collection
		 * @param jobHandle
		 * @param parent
		 * @param targetCollection
		 * @param shell
		 * @param documentService
		 * @param formatter
		 * @param options
		 * @return New field name or NULL
		 */
		public static String addFieldCore(
				DatabaseConnection connection, String database, String collection,
				ExportJobHandle jobHandle, EmbeddedDocument parent, String targetCollection,
				Shell shell, CollectionExporter documentService, QueryRenderer formatter, EditorOptions options) {
			AddFieldDialog dlg = new AddFieldDialog(shell, formatter, options);
			// Containers with a source field get both dialog options switched off, as in
			// renameFieldCore.
			boolean inNoName = parent.getSourceField() != null ? true : false;
			if(dlg.openAdd(parent, !inNoName && !Strings.isNullOrEmpty(targetCollection), !inNoName) != 0)
				return null;
			return documentService.insertField(connection, database, collection,
					jobHandle, parent, targetCollection, dlg.getType(), dlg.getFieldName(), dlg.getValue(), dlg.getOptions());
		}
		
		@Override
		public void addField() {
			if(busy) {
				Dialogs.openInformation(getShell(), "Busy", "Previous operation still running!");
				return;
			}
			ComparisonNode target = controller.getSelectedNode();
			if(target == null) return;
			if(!(target instanceof EmbeddedDocument) && !(target instanceof ArrayField))
				target = target.getParent();
			if(target instanceof EmbeddedDocument) {
				String result = addFieldCore(
						connection, database, collection, 
						this, (EmbeddedDocument)target, this.getCollectionForNewDocs(), this.getShell(), documentService, this.valueFormatter, documentService.getEditorOptions());
				if(result != null)
					setStatus("Adding field '" + result + "'");
			} else if(target instanceof ArrayField && addElementCore(
					connection, database, collection,
					this, (ArrayField)target, getShell(), documentService, valueFormatter, documentService.getEditorOptions())) {
				setStatus("Adding element to '" + target.getPath() + "'");
			}
		}
		
		@Override
		public void addElement() {
			if(busy) {
				Dialogs.openInformation(getShell(), "Busy", "Previous operation still running!");
				return;
			}
			ArrayField container = controller.getTableView().getSelectedArray();
			if(container == null) return;
			boolean result = addElementCore(
					connection, database, collection, 
					this, container, getShell(), documentService, valueFormatter, documentService.getEditorOptions());
			if(result)
				setStatus("Adding element to '" + container.getPath() + "'");
		}
		
		/**
		 * Core routine for enumerating an element add task. 
		 * Figures out if the container is valid and configures the dialog.
		 * @param connection
		 * @param database
		 * @param collection
		 * @param jobHandle
		 * @param container
		 * @param shell
		 * @param documentService
		 * @param formatter
		 * @param options
		 * @return Whether a call is in progress
		 */
		public static boolean addElementCore(
				DatabaseConnection connection, String database, String collection,
				ExportJobHandle jobHandle, ArrayField container,
				Shell shell, CollectionExporter documentService,
				QueryRenderer formatter, EditorOptions options) {
			String title = "Failed to add element";
			// A null id means _id is excluded, so the array's document cannot be addressed.
			Object idValue = container.getIdField();
			if(idValue == null) {
				jobHandle.showError(title, "_id field is currently excluded.");
				return false;
			}
			List<ComparisonNode> elems = container.getElements();
			// The new element defaults to the type of the last element, or to STRING for an empty
			// array.
			ValueType lastType = ValueType.STRING;
			if(elems.size() > 0)
				lastType = elems.get(elems.size()-1).getType();
			AddElementDialog dlg = new AddElementDialog(shell, formatter, options, lastType);
			if(dlg.openFor(container) != 0)
				return false;
			return documentService.insertElement(connection, database, collection,
					jobHandle, container, dlg.getType(), dlg.getValue());
		}
		
		@Override
		public void removeItem() {
			if(busy) {
				Dialogs.openInformation(getShell(), "Busy", "Previous operation still running!");
				return;
			}
			ComparisonNode target = controller.getSelectedNode();
			if(target == null) return;
			if(target instanceof Document2) {
				deleteDocument();
			} else if(target.isArrayElement()) {
				ComparisonNode parent = target.getParent();
				if(parent != null && parent instanceof ArrayField) {
					boolean result; 
					ArrayField cont = (ArrayField)parent;
					// First and last elements use end removal. In a one-element array both tests
					// match, and it is treated as the last.
					if(cont.getFirstElement() == target || cont.getLastElement() == target) {
						if(!confirmRemoveEnd(getShell(), cont.getLastElement() == target))
							return;
						// Middle elements are removed by name after their own confirmation.
						result = documentService.removeEndElement(connection, database, collection, this, cont, cont.getLastElement() == target);
					} else {
						if(!confirmRemoveElement(getShell(), target.getName()))
							return;
						result = documentService.removeElement(connection, database, collection, this, cont, target.getName());
					}
					if(result)
						setStatus("Removing element " + target.getName() + " from '" + cont.getPath() + "'");
				}
			} else {
				boolean result = removeFieldCore(
						connection, database, collection, 
						this, target, this.getShell(), documentService, getQueryContext());
				if(result)
					setStatus("Removing field '" + target.getPath() + "'");
			}
		}
		
		/**
		 * Simple overload
		 * @param connection
		 * @param database
		 * @param collection
		 * @param jobHandle
		 * @param oldField
		 * @param shell
		 * @param documentService
		 * @return Whether operation can continue
		 */
		public static boolean removeFieldCore(
				DatabaseConnection connection, String database, String collection,
				ExportJobHandle jobHandle, ComparisonNode oldField,
				Shell shell, CollectionExporter documentService) {
			// An empty query context is passed for the "matching this query" choice.
			return removeFieldCore(connection, database, collection, jobHandle, oldField, shell, documentService, "");
		}
		
		/**
		 * Common sub-task for implementing field deletion
		 * @param connection
		 * @param database
		 * @param collection
		 * @param jobHandle
		 * @param oldField
		 * @param shell
		 * @param documentService
		 * @param queryContext
		 * @return Whether operation can continue
		 */
		public static boolean removeFieldCore(
				DatabaseConnection connection, String database, String collection,
				ExportJobHandle jobHandle, ComparisonNode oldField,
				Shell shell, CollectionExporter documentService, String queryContext) {
			final String title = "Remove Field";
			ComparisonNode parent = oldField.getParent();
			if(parent == null || !(parent instanceof EmbeddedDocument)) {
				jobHandle.showError(title, "Removed field has no object parent");
				return false;
			}
			Object idValue = oldField.getIdField();
			if(idValue == null) {
				jobHandle.showError(title, "_id field is currently excluded.");
				return false;
			}
			String[] options = new String[] {
					"Remove from current document only",
					"Remove from all documents",
					"Remove from documents matching this query",
			};
			DialogResult dres = Dialogs.openChoice(
				shell, title, "Remove field '" + oldField.getPath() + "' ?",
				MessageDialog.QUESTION, "&Remove", "&Cancel", false, "Remove action", options, 0);
			// Only the "Remove" button (index 0) proceeds.
			if(dres.buttonIndex != 0)
				return false;
			String targetCollection;
			// Choice 2 uses the query context, 1 uses "{}" for all documents, and 0 uses null for
			// this document only. Any other index aborts.
			if(dres.selectedIndex == 2)
				targetCollection = queryContext;
			else if(dres.selectedIndex == 1)
				targetCollection = "{}";
			else if(dres.selectedIndex == 0)
				targetCollection = null;
			else
				return false;
			return documentService.removeField(
					connection, database, collection,
					jobHandle, oldField, targetCollection);
		}
	
		/**
		 * Confirmation dialog for removing an element (not for removing
		 * arrays of elements)
		 * @param shell
		 * @param name
		 * @return Whether the action is confirmed
		 */
		public static boolean confirmRemoveElement(Shell shell, String name) {
			return Dialogs.openCustom(shell,
					"Remove element", "Remove element "+name+"?",
					MessageDialog.WARNING, "&Remove Element", "&Cancel", true) == 0;
		}
	
		/**
		 * Confirmation dialog for removing the first or last element of an array
		 * @param shell
		 * @param last Whether target element is last of the array
		 * @return Whether the action is confirmed
		 */
		public static boolean confirmRemoveEnd(Shell shell, boolean last) {
			String name = last ? "last" : "first"; 
			return Dialogs.openCustom(shell,
					"Remove element", "Remove "+name+" element?",
					MessageDialog.QUESTION, "&Remove Element", "&Cancel", true) == 0;
		}
	
		@Override
		public void removeSelectedItems() {
			if(busy) {
				Dialogs.openInformation(getShell(), "Busy", "Previous operation still running!");
				return;
			}
			List selection = controller.getSelectedValues();
			if(selection == null || selection.size() < 1) return;
			// Parts with a zero count are left out. Counts 2, 3, 1 give "2 full document(s)"
			// followed by "3 field(s) or element(s) from 1 document(s)!".
			Function<ValueTriple, Boolean> confirm = (counts)->{
				String changes = "You are about to remove\n";
				String visFull = ((Integer)counts.first) > 0 ? counts.first + " full document(s)\n" : "";
				String visSpliced = ((Integer)counts.second) > 0 ? counts.second + " field(s) or element(s) from " + counts.third + " document(s)!" : "";
				changes = changes + visFull + visSpliced;
				return Dialogs.openCustom(getShell(), "Remove Selected Items", changes, MessageDialog.QUESTION, "&Remove Items", "&Cancel", true) == 0;
			};
			boolean result = documentService.removeSelected(connection, database, collection,
				(error, removedDocuments, modifiedItems) -> onSelectedItemsRemoved(
						(String)error, (Collection)removedDocuments, (Map)modifiedItems),
				confirm, selection);
			if(result)
				setStatus("Removing selected items");
		}
		
		/**
		 * Applies the result of removing selected items to the view
		 * @param error Error message, empty on success
		 * @param removedDocuments Fully removed documents
		 * @param modifiedItems Removed fields and element indexes per document
		 */
		private void onSelectedItemsRemoved(String error, Collection removedDocuments, Map modifiedItems) {
			// This may be called off the UI thread. All changes to the view run through asyncExec
			// on a live display.
			Display disp = getDisplay();
			if(disp == null || disp.isDisposed()) return;
			disp.asyncExec(()->{
				if(isDisposed()) return;
				clearStatus();
				// On error the view is refreshed, since some removals may already have happened on
				// the server.
				if(!Strings.isNullOrEmpty(error)) {
					showError("Failed to delete selected items", error);
					refresh();
					return;
				}
				DocumentList list = controller.getDocumentList();
				for(Document2 doc : (Collection<Document2>)removedDocuments) {
					if(doc.isNew) {
						addedDocuments.remove(doc);
					} else {
						// Result documents leave the page store and the result count drops by one.
						// Inserted documents only leave addedDocuments.
						pageStore.remove(doc);
						if(currentResult != null) {
							currentResult.decrementCount();
						}
					}
					if(list != null)
						list.removeDocument(doc);
				}
				// Renumbering after bulk removal keeps the "(n)" prefixes continuous across the
				// remaining documents.
				assignDocumentNames(list);
				onDocumentChanged(null);
				Set<Document2> documents = modifiedItems.keySet();
				// A null key set means there were no partial removals to apply.
				if(documents == null) return;
				for(Document2 doc : documents) {
					Pair<List<ComparisonNode>, Map<ArrayField, List<Integer>>> removals = (Pair<List<ComparisonNode>, Map<ArrayField, List<Integer>>>)modifiedItems.get(doc);
					ComparisonNode parent;
					//simple removals
					for(ComparisonNode field : removals.getFirst()) {
						parent = field.getParent();
						if(parent instanceof EmbeddedDocument) {
							((EmbeddedDocument)parent).removeChild(field);
							notifyChange(parent, ChangeKind.FIELD_REMOVED);
						}
					}
					//arrays
					for(ArrayField arr : removals.getSecond().keySet()) {
						List<Integer> elems = removals.getSecond().get(arr);
						// The indexes are walked backwards so that, with indexes in ascending
						// order, removing one does not shift the next. Removing [1,3] from
						// [a,b,c,d] removes 3 and then 1, leaving [a,c].
						for(int i=elems.size()-1; i >= 0; i--)
							arr.removeAt(elems.get(i));
						// The array is compacted only after all removals for it are done.
						arr.compact();
						notifyChange(arr, ChangeKind.ELEMENT_REMOVED);
					}
				}
			});
		}
		
		@Override
		public void addSubField() {
			if(busy) {
				Dialogs.openInformation(getShell(), "Busy", "Previous operation still running!");
				return;
			}
			TableSorter view = controller.getTableView();
			ComparisonNode target = view.getSelectedNode();
			ComparisonNode cont = view.getPrimaryNode();
			String field = view.getNewFieldName();
			// This runs only when no cell node is selected, a primary node exists, and a column
			// name is set.
			if(target != null || cont == null || field.isEmpty())
				return;
			ValueType type = view.getTypeForField(field);
			List path = view.getPathNodes();
			int pathStart = view.getPathStart();
			StringBuilder builder = new StringBuilder();
			int pathSize = path.size();
			// The dotted path starts at pathStart. Names "a" and "b" with field "c" give "a.b.c".
			for(int i=pathStart; i < pathSize; i++) {
				builder.append(((ComparisonNode)path.get(i)).getName());
				builder.append('.');
			}
			builder.append(field);
			ValueEditDialog dlg = new ValueEditDialog(getShell(), valueFormatter, documentService.getEditorOptions());
			boolean inNoName = cont.getSourceField() != null ? true : false;
			if(dlg.openValueEditor(cont,
					builder.toString(),
					valueFormatter.typeCode(type),
					type,
					!inNoName && this.getCollectionForNewDocs() != null, !inNoName) != 0)
				return;
			addField(cont, path, pathStart, field,
					dlg.getType(), dlg.getValue(), dlg.getOptions());
		}
		
		@Override
		public void addTableColumn() {
			if(busy) {
				Dialogs.openInformation(getShell(), "Busy", "Previous operation still running!");
				return;
			}
			final InputDialog dlg = new InputDialog(
					getShell(), "Add Table Column", "Column Name", "new_key", null);
			int result = dlg.open();
			WidgetUtils.restoreFocus(getShell());
			if(result != 0) return;
			String name = dlg.getValue();
			// Column names become path segments joined by '.', so a dot in the name is rejected.
			if(name.indexOf('.') >= 0) {
				Dialogs.openError(getShell(), "Add Table Column", "Field names cannot contain a '.'");
				return;
			}
			if(name != null && !name.isEmpty())
				controller.getTableView().addColumn(name);
		}
		
		@Override
		public void onReset() {
		}
		
		@Override
		public void viewDocumentJsonDialog() {
			ComparisonNode fnode = controller.getFocusedNode();
			if(fnode == null)
				return;
			if(fnode.getDocument() == null)
				return;
			Document2 doc = fnode.getDocument();
			if(doc == null) return;
			String json = documentService.formatDocument(doc, JsonWriterMode.NONE);
			JsonViewerDialog dlg = new JsonViewerDialog(getShell());
			dlg.setTitle("Document JSON Viewer");
			dlg.setContent(json);
			dlg.open();
		}
		
		@Override
		public void editDocumentJson() {
			editDocumentJsonAt(0, 0);
		}
		
		@Override
		public void editDocumentJsonAt(int clickPos, int selLength) {
			ComparisonNode fnode = controller.getFocusedNode();
			if(fnode == null)
				return;
			if(fnode.getDocument() == null)
				return;
			Document2 doc = fnode.getDocument();
			if(doc == null) return;
			final Document2 fdoc = doc;
			Object id = doc.idValueOf(valueFormatter);
			if(id == null) {
				Dialogs.openError(getShell(),
						"Document JSON Editor", "No document _id available.");
				return;
			}
			setStatus("Retrieving document...");
			// The flags are set after setStatus because setStatusDelayed resets pendingRefresh.
			this.pendingRefresh = true;
			this.fullRefresh = true;
			// A fresh copy is fetched from the server, so the editor shows the stored state rather
			// than the view. The displayed document stays the update target.
			requestId = documentService.fetchDocument(
					connection, database, collection, 
					this, id, (BiConsumer<Document2, String>) (dbDoc, error)->{
						// Status is cleared before any dialog opens, on both the success and the
						// failure path.
						clearStatus();
						if(dbDoc == null) {
							Dialogs.openError(getShell(), "Document JSON Editor",
									"Couldn't retrieve document to edit:\n\n" + error);
							return;
						}
						runJsonEditor(dbDoc, fdoc, clickPos, selLength);
					});
		}
		
		private void runJsonEditor(Document2 dbDoc, Document2 doc, int clickPos, int selLength) {
			boolean retry = true;
			JsonEditorDialog dlg = null;
			String json = documentService.formatDocument(dbDoc, JsonWriterMode.NONE);
			// After a parse error the editor reopens with the edited text and the cursor at the
			// error position. Only cancel, or a parse-free submit, ends the loop.
			while(retry) {
				dlg = new JsonEditorDialog(getShell(), this, clickPos, selLength);
				dlg.setTitle("Document JSON Editor");
				dlg.setOkLabel("Update");
				dlg.setContent(json);
				int result = dlg.open();
				if(result != 0) return;
				json = dlg.getContent();
				try {
					if(documentService.updateDocumentJson(
							connection, database, collection, this, doc, json))
						setStatus("Update document...");
					retry = false;
				} catch(JsonSyntaxException exc) {
					Dialogs.openInformation(getShell(), "JSON Parse Error", exc.getMessage() + " at line " + exc.getLine() + ", col " + exc.getColumn());
					clickPos = exc.getOffset();
					selLength = exc.getOffset();
				}
			}		
		}
	
		public static boolean editValueCore(
				DatabaseConnection connection, String database, String collection,
				ExportJobHandle jobHandle, ComparisonNode target, String targetCollection,
				Shell shell, CollectionExporter documentService,
				QueryRenderer formatter, EditorOptions options) {
			final String title = "Edit Value";
			if(target == null) {
				Dialogs.openError(shell, title, "No field found to edit");
				Logger.error("No field found to edit");
				return false;
			}
			ComparisonNode parent = target.getParent();
			if(parent == null) {
				Dialogs.openError(shell, title, "Field has no parent");
				Logger.error("edit value: field has no parent");
				return false;
			}
			// A top-level _id is never editable.
			if(target.isTopLevel() && target.getName().equals("_id")) {
				Dialogs.openError(shell, title, "_id field cannot be changed");
				return false;
			}
			ValueEditDialog dlg = new ValueEditDialog(shell, formatter, options);
			// Nodes with a source field get both dialog options switched off, as in
			// renameFieldCore.
			boolean inNoName = target.getSourceField() != null ? true : false;
			if(dlg.openValueEditor(parent, target.getName(), target.getValue(), target.getType(),
					!inNoName && !Strings.isNullOrEmpty(targetCollection), !inNoName) != 0)
				return false;
			// The _id check comes after the dialog, so the user may edit before the failure is
			// reported.
			Object id = parent.idValueOf(formatter);
			if(id == null) {
				jobHandle.showError(title, "_id field is currently excluded.");
				Logger.error("edit value: document has no ID");
				return false;
			}
			return documentService.editValue(
					connection, database, collection, 
					jobHandle, target, targetCollection,
					dlg.getValue(), dlg.getOptions());
		}
	
		/**
		 * Saves the selected binary value to a file
		 */
		private void saveToFile() {
			ComparisonNode valNode = controller.getSelectedNode();
			if(valNode == null) return;
			// Only binary values are saved. Any other type is ignored silently.
			if(valNode.getType() != ValueType.BINARY) return;
			File destination;
			try {
				FileDialog dlg = new FileDialog(getShell(), SWT.SAVE);
				dlg.setText("Select target");
				dlg.setFileName(valNode.getName());
				dlg.setFilterExtensions(new String[]{ "*.*" });
				dlg.setOverwrite(true);
				String result = dlg.open();
				if(result == null) return;
				destination = new File(result);
			} catch(Throwable exc) {
				Dialogs.openError(getShell(), "Execution Error", "Could not execute the operation. Please try again.");  
				Logger.error(exc, "Could not execute the operation. Please try again.");
				return;
			}
			Shell shell = getShell();
			documentService.saveFile(valNode, destination, new SaveCallback(this, shell),
				new SaveErrorCallback(this, shell, destination));
		}
		
		private static void showAsyncError(String title, String message, Shell shell) {
			// Nothing is posted once the shell is disposed.
			if(shell.isDisposed()) return;
			shell.getDisplay().asyncExec(new ErrorRunnable(shell, title, message));
		}
		
		/**
		 * Loads the selected binary value from a file
		 */
		private void loadFromFile() {
			File sourceFile;
			final ComparisonNode valNode = controller.getSelectedNode();
			if(valNode == null) return;
			if(valNode.getType() != ValueType.BINARY) return;
			final String title = "Load from File";
			ComparisonNode parent = valNode.getParent();
			if(parent == null) {
				Dialogs.openError(getShell(), title, "Field has no parent");
				Logger.error("edit value: field has no parent");
				return;
			}
			if(valNode.isTopLevel() && valNode.getName().equals("_id")) {
				Dialogs.openError(getShell(), title, "_id field cannot be changed");
				return;
			}
			Object id = parent.idValueOf(valueFormatter);
			if(id == null) {
				showError(title, "_id field is currently excluded.");
				Logger.error("edit value: document has no ID");
				return;
			}
			try {
				FileDialog dlg = new FileDialog(getShell());
				dlg.setText("Select file to import");
				dlg.setFilterExtensions(new String[]{ "*.*" });
				String result = dlg.open();
				if(result == null) return;
				sourceFile = new File(result);
				long len = Files.size(sourceFile.toPath());
				// Files over 100,000 bytes need confirmation, so a 250,000-byte file prompts
				// first.
				if(len > 100_000L) {
					boolean check = Dialogs.openConfirm(getShell(), "Import File", String.format("The selected file has size of %d bytes.%n%nAre you sure you want to load this file?", len));
					if(!check) return;
				}
			} catch(Throwable exc) {
				Dialogs.openError(getShell(), "Execution Error", "Could not execute the operation. Please try again.");
				Logger.error(exc, "Could not execute the operation. Please try again.");
				return;
			}
			Shell shell = getShell();
			// Read errors arrive off the UI thread and are shown through the shell's display.
			Consumer onError = (error)->{
				Exception exc = (Exception)error;
				showAsyncError("Export File", "Error reading from file:\n" + exc.getMessage(), shell);
			};
			documentService.loadFile(connection, database, collection, this, valNode, sourceFile, onError);
		}
		
		@Override
		public boolean validateJson(String json) {
			return documentService.validateJson(json);
		}
	
		protected ViewMode2 currentViewType() {
			if(viewSelector == null)
				return ViewMode2.TREE_VIEW;
			// Without a selector, or for an unknown index, the tree view is assumed.
			switch(viewSelector.getSelectionIndex()) {
				case 0 : return ViewMode2.TREE_VIEW;
				case 1 : return ViewMode2.TABLE_VIEW;
				case 2 : return ViewMode2.JSON_VIEW;
				default : return ViewMode2.TREE_VIEW;
			}
		}
		
		protected void selectViewType(ViewMode2 view) {
			if(null == viewSelector) return;
			switch(view) {
			case TREE_VIEW :
				viewSelector.select(0);
				break;
			case TABLE_VIEW :
				viewSelector.select(1);
				break;
			case JSON_VIEW :
				viewSelector.select(2);
				break;
			}
		}
		
		/**
		 * Expands all nodes of the tree view
		 */
		public void expandAll() {
			controller.getTreeView().getTreeViewer().expandAll();
		}

		/* Members the query panels (QueryPanel, CurrentOperationsPanel), the read-only panels and
		 * the main window's Edit and View menus call. */

		/**
		 * Creates a results panel bound to a collection's connection
		 * @param parent Parent control
		 * @param style Style bits
		 * @param services The main window's services
		 * @param connection Server connection
		 */
		public ResultsPanelBase2(Composite parent, int style, PanelServices services, DatabaseConnection connection) {
			this(parent, style, services);
			this.connection = connection;
			this.documentService = services.getDocumentService();
			this.operationFactory = services.getOperationFactory();
		}

		/**
		 * Holds the refresh and document toolbars, after the navigation toolbar
		 */
		protected Composite actionBar;

		/**
		 * Creates the navigation toolbar and, at its end, the action bar
		 * @param parent Parent composite
		 */
		protected void createPagingControls(Composite parent) {
			createNavBar(parent, true);
			((org.eclipse.swt.layout.GridLayout)navBar.getLayout()).numColumns++;
			actionBar = new Composite(navBar, SWT.NONE);
			actionBar.setLayoutData(
					GridDataBuilder.forFill().
					alignment(SWT.END, SWT.CENTER).grab(false, false).create());
		}

		/**
		 * The query text the panel runs; empty here
		 */
		public String getQueryText() {
			return "";
		}

		/**
		 * Total number of documents of the current result, or -1 while unknown
		 */
		public long getTotalCount() {
			return currentResult == null ? -1 : currentResult.getCount();
		}

		public void setTotalCount(long count) {
			if(currentResult != null)
				currentResult.setTotalCount(count);
		}

		/**
		 * Whether the whole result has been read, so no cursor is left
		 */
		protected boolean isComplete() {
			return currentResult != null && currentResult.getCursor() == null;
		}

		/**
		 * Restores the page range and elapsed time fields after a warning took their place
		 */
		public void checkQueryChanged() {
			if(isDisposed()) return;
			for(org.eclipse.swt.widgets.Control c : new org.eclipse.swt.widgets.Control[] { pageRangeLabel, elapsedLabel }) {
				if(!WidgetUtils.isNullOrDisposed(c) && c.getLayoutData() instanceof GridData)
					((GridData)c.getLayoutData()).widthHint = SWT.DEFAULT;
			}
			if(!WidgetUtils.isNullOrDisposed(headerComposite))
				headerComposite.layout(true);
		}

		/**
		 * Re-reads the current page
		 */
		public void reloadView() {
			refresh();
		}

		/**
		 * Copies the selection as text (the Edit menu's Copy)
		 */
		public void copySelection() {
			copySelection(CopyKind.VALUE_AS_TEXT);
		}

		/**
		 * Copies the focused node's whole document
		 */
		public void copyDocument() {
			if(busy) return;
			ComparisonNode node = controller.getFocusedNode();
			if(node == null || node.getDocument() == null) return;
			String data = documentService.formatDocument(node.getDocument(), JsonWriterMode.NONE);
			Clipboard clipboard = new Clipboard(getDisplay());
			try {
				clipboard.setContents(new Object[] { data }, new Transfer[] { TextTransfer.getInstance() });
			} finally {
				clipboard.dispose();
			}
		}

		/**
		 * Shows the selected object or array on its own
		 */
		public void stepInto() {
			if(controller.stepInto())
				selectionChanged();
		}

		/**
		 * Shows each selected document on its own page: the first one here
		 */
		public void stepIntoIndividually() {
			stepInto();
		}

		/**
		 * Goes back to the level shown before Step Into
		 */
		public void stepOut() {
			if(controller.stepOut())
				selectionChanged();
		}

		/**
		 * Switches line wrapping of the JSON view
		 */
		public void toggleWordWrap() {
			org.eclipse.swt.custom.StyledText text = controller.getJsonPanel().getControl();
			text.setWordWrap(!text.getWordWrap());
		}

		/**
		 * Applies a new key order to the views and stores it as the default
		 */
		public void setKeysAlpha(boolean alpha) {
			AppProperties.INSTANCE.setKeysSortOrderAlpha(alpha);
			AppProperties.INSTANCE.save();
			controller.setAlphaKeys(alpha);
		}

		/**
		 * Applies a new JSON style to the JSON view and stores it as the default
		 */
		public void setJsonStyle(ExportField style) {
			AppProperties.INSTANCE.setJsonViewStyle(style);
			AppProperties.INSTANCE.save();
			controller.setJsonStyle(style);
		}

		/**
		 * Receives a change of a running export's state
		 */
		public void exportWith(ExportMode mode) {
			Logger.debug("Export of " + database + "." + collection + ": " + mode);
		}

		/* Members the current operations panel and the aggregation screen's result views call. */

		/**
		 * The row above the results of a panel that shows where they come from: the user, the
		 * server, then the database and collection
		 */
		protected Composite headerPanel;
		protected Label userIconLabel;
		protected Label userNameLabel;
		protected Label serverNameLabel;
		protected Label collectionLabel;
		/**
		 * The database and collection names; a panel that shows them another way keeps these hidden
		 */
		protected Label hiddenLabel;
		protected Label hiddenLabel2;

		/**
		 * Whether the panel shows results inside another screen (the aggregation editor's result
		 * tabs) rather than as a screen of its own
		 */
		protected boolean embedded = false;

		public void setEmbedded(boolean embedded) {
			this.embedded = embedded;
		}

		/**
		 * The name of the logged-in user of the connection, or "" without one
		 */
		public String getUserName() {
			if(connection == null || connection.getUser() == null)
				return "";
			return Strings.nullToEmpty(connection.getUser().getName());
		}

		/**
		 * Fills the header row's labels and adds the status row under the results
		 */
		protected void finishLayout() {
			if(!WidgetUtils.isNullOrDisposed(userNameLabel))
				userNameLabel.setText(getUserName());
			if(!WidgetUtils.isNullOrDisposed(serverNameLabel) && connection != null) {
				// Long names are shortened; the tooltip keeps the server's full description.
				serverNameLabel.setText(StringUtils2.abbreviate(connection.getConnectionName(), 22));
				serverNameLabel.setToolTipText(connection.getServerName());
			}
			if(!WidgetUtils.isNullOrDisposed(hiddenLabel))
				hiddenLabel.setText(Strings.nullToEmpty(database));
			if(!WidgetUtils.isNullOrDisposed(hiddenLabel2))
				hiddenLabel2.setText(Strings.nullToEmpty(collection));
			createHeader();
			layout(true, true);
		}

		/**
		 * Whether the selected item's operation may be killed: nothing runs and it belongs to a
		 * document
		 */
		public boolean canKillOperation() {
			ComparisonNode node = controller.getSelectedNode();
			return !busy && node != null && node.getDocument() != null;
		}

		/**
		 * The pending request has been answered, so no refresh waits for it any more
		 */
		protected void clearPending() {
			this.pendingRefresh = false;
			this.fullRefresh = false;
		}

		/**
		 * Receives the answer of a background request: its result is shown unless the request was
		 * cancelled, and the status is cleared
		 * @param status The request's id, result and count
		 * @param isCancelled Whether the request was cancelled
		 */
		public void onResultReceived(ImportStatus status, boolean isCancelled) {
			if(isDisposed()) return;
			if(!isCancelled && status.getResult() != null)
				setResult(status.getResult(), true);
			clearStatus();
		}

		/**
		 * Closes the tab that shows this panel
		 */
		public void closeView() {
			if(isDisposed()) return;
			if(getParent() instanceof org.eclipse.swt.custom.CTabFolder) {
				for(org.eclipse.swt.custom.CTabItem item : ((org.eclipse.swt.custom.CTabFolder)getParent()).getItems()) {
					if(item.getControl() == this)
						item.dispose();
				}
			}
			if(!isDisposed())
				dispose();
		}
	}
