/*
 * Builds a shell's whole menu bar in the constructor: File, Edit, View and Help drop-downs whose
 * items get listeners holding this context. Fields keep chosen items so code elsewhere can enable
 * or check them. The Edit menu enables all its items each time it shows and hands the rest to
 * EditMenuListener2; the View menu copies the active text editor's view checks each time it opens.
 * The static helpers build push items and switch enablement in bulk.
 */
package unnamed;

import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * The menu bar of a shell. Its listeners send each action to the shell's tabs ({@link #parent})
 * or to the main window ({@link #editors}).
 */
public class EditorContext {

	final EditorTabManager parent;

	final MainWindow editors;

	final Menu menuBar;

	final Menu fileMenu;

	final Menu editMenu;

	final Menu viewMenu;

	final Menu helpMenu;

	/** File: closes the active tab. */
	MenuItem closeItem;

	/** View: the tab before and after the active one. */
	MenuItem backItem;

	MenuItem forwardItem;

	/** Items that panels of other areas enable while the menu shows; null until they are added. */
	MenuItem viewSeparator;

	MenuItem treeViewItem;

	MenuItem tableViewItem;

	MenuItem jsonViewItem;

	MenuItem pasteItem;

	MenuItem exportItem;

	MenuItem importItem;

	/**
	 * setMenuBar replaces any menu bar the shell had.
	 */
	EditorContext(Shell shell, EditorTabManager parent, MainWindow editors) {
		this.parent = parent;
		this.editors = editors;
		// The bar is created and assigned before any addMenu call, since addMenu hangs each
		// cascade on this field.
		this.menuBar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(menuBar);

		fileMenu = addMenu("&File");
		addItem(fileMenu, "&Open Script...", 0, new OpenFileListener(this));
		addItem(fileMenu, "&Save Script", 0, new SaveFileListener(this));
		addItem(fileMenu, "Save Script &As...", 0, SelectionListener.widgetSelectedAdapter(e -> editors.saveFileAs()));
		addItem(fileMenu, "Re&vert Script", 0, new RevertListener(this));
		new MenuItem(fileMenu, SWT.SEPARATOR);
		addItem(fileMenu, "New &IntelliShell", 0, new CreateNewListener(this));
		// Compare, as in the tree's menu, only in the Pro and Enterprise editions.
		if (EditionState.isPro() || EditionState.isEnterprise()) {
			addItem(fileMenu, "Co&mpare To...", 0, new ShowDialogListener(this));
		}
		// MOD1 is the platform's primary modifier, so this is Ctrl+W where Ctrl is the command
		// key.
		closeItem = addItem(fileMenu, "&Close Tab", SWT.MOD1 + 'W', new CloseFileListener(this));
		new MenuItem(fileMenu, SWT.SEPARATOR);
		addItem(fileMenu, "&Preferences...", 0, new OpenSettingsListener(this));
		new MenuItem(fileMenu, SWT.SEPARATOR);
		MenuItem exitItem = new MenuItem(fileMenu, SWT.PUSH);
		exitItem.setText("E&xit");
		exitItem.addSelectionListener(new ExitListener(this));

		editMenu = addMenu("&Edit");
		MenuItem undoItem = addActionItem(editMenu, "&Undo", new UndoListener(this));
		MenuItem redoItem = addActionItem(editMenu, "&Redo", new RedoListener(this));
		new MenuItem(editMenu, SWT.SEPARATOR);
		MenuItem cutItem = addActionItem(editMenu, "Cu&t", new CutListener(this));
		addItem(editMenu, "&Copy", 0, new CopyListener(this));
		// Kept in a field, unlike the other Edit items built here, so it stays reachable after
		// construction.
		pasteItem = addItem(editMenu, "&Paste", 0, new PasteListener(this));
		MenuItem deleteItem = addActionItem(editMenu, "&Delete", new DeleteListener(this));
		new MenuItem(editMenu, SWT.SEPARATOR);
		addItem(editMenu, "Select &All", 0, new SelectAllListener(this));
		addItem(editMenu, "&Refresh", 0, new RefreshListener2(this));
		ActionMenuItem detailsItem = addActionItem(editMenu, "Show De&tails", new ShowDetailsListener(this));
		new MenuItem(editMenu, SWT.SEPARATOR);
		MenuItem saveItem = addActionItem(editMenu, "&Save", new SaveListener(this));
		MenuItem openItem = addActionItem(editMenu, "&Open...", new OpenListener(this));
		// Every item is enabled as the menu opens (EditMenuListener2 disables them all when it
		// closes, so their keys reach the widgets); then the active tab's state sets its own.
		// GTK hides the menu before the chosen item runs, and a disabled item doesn't run, so the
		// clearing waits until then.
		EditMenuListener2 editState = new EditMenuListener2(this, detailsItem, undoItem, redoItem, cutItem, saveItem,
				deleteItem, openItem, editMenu);
		// Everything is enabled first and the listener runs second, so it can take back what the
		// active tab can't do; the reverse order would leave every item enabled.
		editMenu.addListener(SWT.Show, e -> {
			showMenuItems(editMenu, true, editMenu.getItems());
			editState.menuShown(new org.eclipse.swt.events.MenuEvent(e));
		});
		// The hide work waits for the UI thread's queue; the check then skips a menu disposed or
		// shown again meanwhile, so a quick reopen keeps its items enabled.
		editMenu.addListener(SWT.Hide, e -> e.display.asyncExec(() -> {
			if (!editMenu.isDisposed() && !editMenu.isVisible()) {
				editState.menuHidden(new org.eclipse.swt.events.MenuEvent(e));
			}
		}));

		viewMenu = addMenu("&View");
		// CTRL is used here rather than MOD1, so these keys are Ctrl+Page Up and Ctrl+Page Down on
		// every platform.
		backItem = addItem(viewMenu, "&Previous Tab", SWT.CTRL | SWT.PAGE_UP, new TraversePreviousListener(this));
		forwardItem = addItem(viewMenu, "&Next Tab", SWT.CTRL | SWT.PAGE_DOWN, new TraverseNextListener(this));
		addItem(viewMenu, "Close Active Ta&b", 0, new DisposeDialogListener(this));
		addItem(viewMenu, "&Main Window", 0, new ControlActionListener(this));
		new MenuItem(viewMenu, SWT.SEPARATOR);
		addItem(viewMenu, "Split &Vertically", 0, new ShellStyle256Listener(this));
		addItem(viewMenu, "Split &Horizontally", 0, new ShellStyle512Listener(this));
		// The results view of the active tab (collection, current operations, aggregation, shell):
		// check items, as the Select*ViewListeners select exactly one of them.
		viewSeparator = new MenuItem(viewMenu, SWT.SEPARATOR);
		// A check item flips its own state when clicked, before its listener runs.
		treeViewItem = new MenuItem(viewMenu, SWT.CHECK);
		treeViewItem.setText("&Tree View");
		treeViewItem.addSelectionListener(new SelectTreeViewListener(this));
		tableViewItem = new MenuItem(viewMenu, SWT.CHECK);
		tableViewItem.setText("T&able View");
		tableViewItem.addSelectionListener(new SelectTableViewListener(this));
		jsonViewItem = new MenuItem(viewMenu, SWT.CHECK);
		jsonViewItem.setText("&JSON View");
		jsonViewItem.addSelectionListener(new SelectJsonViewListener(this));
		// The checks follow the collection tab's view also when its own view combo changed it.
		viewMenu.addListener(SWT.Show, e -> {
			// With no text editor for this tab the checks keep whatever state they last had.
			TextEditorPart textEditor = editors.findTextEditor(parent);
			if (textEditor != null) {
				treeViewItem.setSelection(textEditor.isTreeViewSelected());
				tableViewItem.setSelection(textEditor.isTableViewSelected());
				jsonViewItem.setSelection(textEditor.isJsonViewSelected());
			}
		});
		new MenuItem(viewMenu, SWT.SEPARATOR);
		addItem(viewMenu, "&Expand All", 0, new ExpandAllNodesListener(this));
		addItem(viewMenu, "C&ollapse All", 0, new CollapseAllListener(this));
		addItem(viewMenu, "&Refresh Table", 0, new RefreshTreeListener(this));
		addItem(viewMenu, "Refresh Selected &Item", 0, new ResetListener(this));
		addItem(viewMenu, "Refresh A&ll", 0, new ReloadListener(this));
		addItem(viewMenu, "&Word Wrap", 0, new ToggleWordWrapListener(this));
		addItem(viewMenu, "View &Document as JSON", 0, new ViewDocumentJsonListener(this));

		helpMenu = addMenu("&Help");
		addItem(helpMenu, "&Help", SWT.F1, new ShowHelpListener(this));
		new MenuItem(helpMenu, SWT.SEPARATOR);
		addItem(helpMenu, "&About / License...", 0, new AboutListener(this));
	}

	/** A push item at the end of the menu; an accelerator of 0 means none. */
	static MenuItem addItem(Menu menu, String text, int accelerator, SelectionListener listener) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		// SWT draws no text for an accelerator, so its name goes after a tab in the label and the
		// key is also bound; SWT.MOD1 + 'W' on the Close item gives a label like "&Close
		// Tab\tCtrl+W".
		item.setText(accelerator == 0 ? text : text + "\t" + LegacyActionTools.convertAccelerator(accelerator));
		if (accelerator != 0) {
			item.setAccelerator(accelerator);
		}
		item.addSelectionListener(listener);
		return item;
	}

	/** A push item whose accelerator, once set, shows after its text. */
	static ActionMenuItem addActionItem(Menu menu, String text, SelectionListener listener) {
		ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.applyStyle();
		item.addSelectionListener(listener);
		return item;
	}

	/**
	 * Enables (or disables) the given items of the menu, so their keys work while it shows. Null or
	 * disposed entries, and items of other menus, are skipped.
	 */
	static void showMenuItems(Menu menu, boolean visible, Object[] items) {
		for (Object entry : items) {
			// Disposal is tested before getParent, which throws on a disposed item; the parent
			// test leaves items of other menus untouched.
			if (entry instanceof MenuItem && !((MenuItem) entry).isDisposed() && ((MenuItem) entry).getParent() == menu) {
				((MenuItem) entry).setEnabled(visible);
			}
		}
	}

	/** Disables the given items of the menu once it closes, so their keys reach the widgets again. */
	static void hideMenuItems(Menu menu, Object[] items) {
		showMenuItems(menu, false, items);
	}

	/** Disables every item of the menu. */
	static void clearMenu(Menu menu) {
		// A null or disposed menu is ignored, so this may be called while widgets are being torn
		// down.
		if (menu != null && !menu.isDisposed()) {
			showMenuItems(menu, false, menu.getItems());
		}
	}

	private Menu addMenu(String text) {
		// Each drop-down hangs from a cascade item on the bar and is created on the bar's shell,
		// as SWT requires for DROP_DOWN menus.
		MenuItem header = new MenuItem(menuBar, SWT.CASCADE);
		header.setText(text);
		Menu menu = new Menu(menuBar.getShell(), SWT.DROP_DOWN);
		header.setMenu(menu);
		return menu;
	}
}
