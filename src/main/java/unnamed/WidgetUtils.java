/*
 * Static helpers that the dialogs and panels call on SWT widgets: checks for null and disposed
 * widgets, sizes and DPI scaling passed on to DpiUtils, colour packing, link text, tab-folder
 * handling and file dialogs. Most methods start with isDisposed, which treats null as disposed, so
 * a call after a widget is gone does nothing or returns null, an empty string or false.
 * createProgressTab combines createTab, showTabFolder and restoreCursor: it sets a busy cursor on
 * the shell, and a dispose listener on the tab puts the cursor back. As with any SWT widget
 * access, these helpers run on the UI thread; the exception is the file read in openFile, which
 * runs on a worker thread.
 */
package unnamed;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.CTabFolder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/** Small helpers for SWT widgets shared by the dialogs and panels. */
public class WidgetUtils {

	/**
	 * Matches an http, https or mailto address up to the first whitespace, angle bracket or double
	 * quote; group 1 is the whole match.
	 */
	private static final Pattern URL = Pattern.compile("(https?://[^\\s<>\"]+|mailto:[^\\s<>\"]+)");

	/** The files chosen in a file dialog that was opened (several with SWT.MULTI). */
	public static java.util.List<java.io.File> selectedFiles(org.eclipse.swt.widgets.FileDialog dialog) {
		// Each name is joined to the filter path because the dialog returns bare file names; when
		// the dialog gives no names, the list is empty.
		java.util.List<java.io.File> files = new java.util.ArrayList<>();
		for (String name : dialog.getFileNames()) {
			files.add(new java.io.File(dialog.getFilterPath(), name));
		}
		return files;
	}

	public static boolean isDisposed(Widget widget) {
		// Null counts as disposed, so callers can pass a field that was never set.
		return widget == null || widget.isDisposed();
	}

	/** A shell height kept within what a dialog may take: at least 300, at most 600 pixels. */
	public static int clampHeight(int height) {
		// Example: 250 gives 300, 450 stays 450, and 900 gives 600.
		return Math.max(300, Math.min(height, 600));
	}

	/** A height hint that still fits on the screen: at most two thirds of the primary monitor's height. */
	public static int adjustHeight(int height) {
		org.eclipse.swt.widgets.Display display = org.eclipse.swt.widgets.Display.getCurrent();
		// Display.getCurrent is null off the UI thread, so the height is then returned unchanged.
		if (display == null) {
			return height;
		}
		// Example: a client area 1080 pixels high allows 720, so a hint of 800 becomes 720 and a
		// hint of 500 stays 500.
		return Math.min(height, display.getPrimaryMonitor().getClientArea().height * 2 / 3);
	}

	public static boolean isNullOrDisposed(Widget widget) {
		return isDisposed(widget);
	}

	/** Brings the shell to the front, if it is still there. */
	public static void activate(Shell shell) {
		if (!isDisposed(shell)) {
			shell.forceActive();
		}
	}

	public static int scaleX(int value) {
		return DpiUtils.scaleX(value);
	}

	public static int scaleY(int value) {
		return DpiUtils.scaleY(value);
	}

	/**
	 * scale, scaleWidth, convertWidth and dp all use the horizontal factor; scaleHeight and
	 * convertHeight use the vertical one, like scaleY.
	 */
	public static int scale(int value) {
		return DpiUtils.scaleX(value);
	}

	public static int scaleWidth(int value) {
		return DpiUtils.scaleX(value);
	}

	public static int scaleHeight(int value) {
		return DpiUtils.scaleY(value);
	}

	public static int convertWidth(int value) {
		return DpiUtils.scaleX(value);
	}

	public static int convertHeight(int value) {
		return DpiUtils.scaleY(value);
	}

	/**
	 * A suffix for keys that store a shell's size and location: the size of the screen the shell
	 * is on, so each screen setup keeps its own values.
	 */
	public static String getKeySuffix(Shell shell) {
		// A null or disposed shell gets no suffix.
		if (isDisposed(shell)) {
			return "";
		}
		Rectangle area = shell.getMonitor().getClientArea();
		// Example: a client area of 1920 by 1040 gives "@1920x1040".
		return "@" + area.width + "x" + area.height;
	}

	public static String shellKeySuffix(Shell shell) {
		return getKeySuffix(shell);
	}

	public static RGB toRgb(int value) {
		// Only the low 24 bits are read, as 0xRRGGBB, and higher bits are dropped; example:
		// 0x336699 gives red 51, green 102 and blue 153.
		return new RGB((value >> 16) & 0xFF, (value >> 8) & 0xFF, value & 0xFF);
	}

	public static int toInt(RGB rgb) {
		// The inverse of toRgb, for components in 0..255 as RGB requires; example: 51, 102 and 153
		// give 0x336699.
		return (rgb.red << 16) | (rgb.green << 8) | rgb.blue;
	}

	/** Turns the web and mail addresses in a message into links of an SWT Link. */
	public static String toLinkText(String message) {
		// Null becomes empty text instead of an exception.
		if (message == null) {
			return "";
		}
		Matcher m = URL.matcher(message);
		// Both $1 references insert the matched address, so it becomes both the href and the
		// visible link text; text around it stays as it is.
		return m.replaceAll("<a href=\"$1\">$1</a>");
	}

	/**
	 * Shows the note as the tooltip of an information icon added to a panel, or as the tooltip of
	 * any other control.
	 */
	public static void addNote(Control control, String note) {
		if (control instanceof Composite && !(control instanceof org.eclipse.swt.widgets.Button)) {
			// The new label is added after the composite's existing children, so the composite's
			// layout places it last.
			Label label = new Label((Composite) control, SWT.NONE);
			label.setImage(control.getDisplay().getSystemImage(SWT.ICON_INFORMATION));
			label.setToolTipText(note);
		} else {
			// Any other control shows the note directly as its tooltip, replacing an earlier one.
			control.setToolTipText(note);
		}
	}

	public static void addInfo(Control control, String note) {
		addNote(control, note);
	}

	public static void drawLine(GC gc, Point from, Point to, int width) {
		// The previous line width is saved and restored afterwards, so later drawing on the same
		// GC is unaffected.
		int old = gc.getLineWidth();
		gc.setLineWidth(scale(width));
		gc.drawLine(from.x, from.y, to.x, to.y);
		gc.setLineWidth(old);
	}

	/** Lays the shell out again, after tabs moved into or out of it. */
	public static void refreshShell(Shell shell) {
		if (!isDisposed(shell)) {
			// layout(true, true) drops cached sizes and lays out all descendants, which is needed
			// after children were added or removed.
			shell.layout(true, true);
		}
	}

	/** Shows a pop-up menu at the pointer. */
	public static void configureMenu(Menu menu) {
		// The location is set before setVisible, because the menu opens where it was placed.
		menu.setLocation(menu.getDisplay().getCursorLocation());
		menu.setVisible(true);
	}

	public static void setEnabledRecursively(Control control, boolean enabled) {
		// Each child is set as well, so every control's own getEnabled matches the parent's
		// afterwards, both when disabling and when re-enabling.
		control.setEnabled(enabled);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				setEnabledRecursively(child, enabled);
			}
		}
	}

	/** True while a modal dialog is open over the shell, so it takes no other dialog. */
	public static boolean isBlocked(Shell shell) {
		if (isNullOrDisposed(shell)) {
			return false;
		}
		for (Shell child : shell.getShells()) {
			// Only direct child shells are checked, and only visible ones with one of the three
			// modal styles count; a hidden or modeless child does not block.
			if (child.isVisible() && (child.getStyle() & (SWT.APPLICATION_MODAL | SWT.PRIMARY_MODAL | SWT.SYSTEM_MODAL)) != 0) {
				return true;
			}
		}
		return false;
	}

	/** A tab at the end of the folder. */
	public static CTabItem createTab(CTabFolder folder, int style) {
		return new CTabItem(folder, style);
	}

	/** A tab at the index of the folder. */
	public static CTabItem createTab(CTabFolder folder, int style, int index) {
		// The index is clamped to 0..item count, so -1 inserts first and an index that is too
		// large appends, where CTabItem would otherwise throw.
		return new CTabItem(folder, style, Math.max(0, Math.min(index, folder.getItemCount())));
	}

	/** A folder of closable result tabs, hidden until it has a tab. */
	public static CTabFolder createTabFolder(Composite parent) {
		CTabFolder folder = new CTabFolder(parent, SWT.BORDER | SWT.CLOSE);
		folder.setLayout(new org.eclipse.swt.layout.FillLayout());
		// When not all tabs fit, the folder's chevron lists them by most recent use.
		folder.setMRUVisible(true);
		return folder;
	}

	/** Makes the folder visible again after it was hidden or its sash maximized another part. */
	public static void showTabFolder(CTabFolder folder) {
		folder.setVisible(true);
		// Clearing the sash's maximized control makes all of its parts visible again, including
		// this folder.
		if (folder.getParent() instanceof SashForm) {
			((SashForm) folder.getParent()).setMaximizedControl(null);
		}
	}

	/** Gives the focus to the control of the folder's selected tab. */
	public static void focusSelectedTab(CTabFolder folder) {
		if (isNullOrDisposed(folder)) {
			return;
		}
		CTabItem item = folder.getSelection();
		// A tab without a live control falls back to focusing the folder itself.
		if (item != null && item.getControl() != null && !item.getControl().isDisposed()) {
			item.getControl().setFocus();
		} else {
			folder.setFocus();
		}
	}

	/** The tab, in the control's parent folder, whose control is the control; null if none. */
	public static CTabItem findTabItem(Control control) {
		// Only a control placed directly in a CTabFolder can be the control of one of its tabs.
		if (isNullOrDisposed(control) || !(control.getParent() instanceof CTabFolder)) {
			return null;
		}
		for (CTabItem item : ((CTabFolder) control.getParent()).getItems()) {
			// The comparison is by identity: the tab that setControl gave this exact control.
			if (item.getControl() == control) {
				return item;
			}
		}
		return null;
	}

	/** Selects the tab whose control is the control. */
	public static void selectTabItem(Control control) {
		CTabItem item = findTabItem(control);
		if (item != null) {
			item.getParent().setSelection(item);
		}
	}

	/** The control or its first descendant (depth first) of the type; null if none. */
	public static Control findControl(Control control, Class<?> type) {
		if (control == null || control.isDisposed()) {
			return null;
		}
		if (type.isInstance(control)) {
			return control;
		}
		if (control instanceof Composite) {
			// Depth first, a match anywhere in an earlier child's subtree wins over a later
			// sibling.
			for (Control child : ((Composite) control).getChildren()) {
				Control found = findControl(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Puts the caret at the 1-based line and column of the text, shows it and selects nothing. */
	public static void moveCaret(int line, int column, StyledText text) {
		int lineIndex = Math.max(0, Math.min(line - 1, text.getLineCount() - 1));
		int offset = text.getOffsetAtLine(lineIndex);
		int lineLength = text.getLine(lineIndex).length();
		// The column is clamped to 0..line length, so column 1 is the start of the line and a very
		// large column is its end.
		text.setSelection(offset + Math.max(0, Math.min(column - 1, lineLength)));
		text.showSelection();
	}

	/**
	 * A tab showing that work is running, with a busy cursor on the shell while it lasts; with
	 * cancelable, a Cancel link runs onCancel and then closes it, unless onCancel left the busy
	 * cursor set (the run goes on, e.g. a declined confirmation). Disposing the tab ends the busy
	 * cursor.
	 */
	public static CTabItem createProgressTab(CTabFolder folder, boolean cancelable, boolean first, Runnable onCancel) {
		// With first set the tab goes to index 0; otherwise it goes after all other tabs.
		CTabItem item = createTab(folder, SWT.NONE, first ? 0 : folder.getItemCount());
		item.setText("Running...");
		Composite panel = new Composite(folder, SWT.NONE);
		panel.setLayout(new org.eclipse.swt.layout.GridLayout(1, false));
		org.eclipse.swt.widgets.ProgressBar bar = new org.eclipse.swt.widgets.ProgressBar(panel, SWT.INDETERMINATE);
		bar.setLayoutData(new org.eclipse.swt.layout.GridData(SWT.FILL, SWT.CENTER, true, false));
		if (cancelable) {
			org.eclipse.swt.widgets.Link cancel = new org.eclipse.swt.widgets.Link(panel, SWT.NONE);
			cancel.setText("<a>Cancel</a>");
			cancel.addListener(SWT.Selection, e -> {
				if (onCancel != null) {
					onCancel.run();
				}
				// After onCancel has run, the tab closes only if the shell's cursor was reset to
				// null, as restoreCursor does; a cursor that is still set means the work
				// continues, so the tab stays open.
				if (!item.isDisposed() && (onCancel == null || folder.getShell().getCursor() == null)) {
					item.dispose();
				}
			});
		}
		item.setControl(panel);
		Shell shell = folder.getShell();
		// Because the tab's dispose listener restores the cursor, whatever disposes the tab,
		// disposeTabs included, ends the busy cursor.
		shell.setCursor(folder.getDisplay().getSystemCursor(SWT.CURSOR_APPSTARTING));
		// The shell is captured now, and restoreCursor skips it if it is already disposed when the
		// tab goes.
		item.addDisposeListener(e -> restoreCursor(shell));
		showTabFolder(folder);
		return item;
	}

	/** Back to the normal cursor on the shell. */
	public static void restoreCursor(Shell shell) {
		if (!isNullOrDisposed(shell)) {
			shell.setCursor(null);
		}
	}

	/** Starts the dialog in the folder and file of the path, when there is one. */
	public static void presetPath(org.eclipse.swt.widgets.FileDialog dialog, String path) {
		// A null or empty path leaves the dialog's defaults in place.
		if (path == null || path.isEmpty()) {
			return;
		}
		java.io.File file = new java.io.File(path);
		// File.getParent is null for a bare file name.
		dialog.setFilterPath(file.getParent());
		dialog.setFileName(file.getName());
	}

	/**
	 * Asks for a file, then reads it (UTF-8) on a worker thread and hands its path and text to
	 * onLoaded, or the failure to onError. A cancelled dialog calls neither.
	 */
	public static void openFile(Shell shell, String title, String[] extensions, String[] names,
			java.util.function.Consumer<Exception> onError, java.util.function.BiConsumer<String, String> onLoaded) {
		org.eclipse.swt.widgets.FileDialog dialog = new org.eclipse.swt.widgets.FileDialog(shell, SWT.OPEN);
		dialog.setText(title);
		dialog.setFilterExtensions(extensions);
		dialog.setFilterNames(names);
		// open blocks until the user closes the dialog; null means the dialog was cancelled.
		String path = dialog.open();
		if (path == null) {
			return;
		}
		// The read runs on this NamedDaemonThread, not the UI thread, so onLoaded and onError are
		// called there and must use asyncExec or syncExec to touch widgets.
		new NamedDaemonThread(() -> {
			try {
				// The whole file is read into memory, and any exception, including one thrown by
				// onLoaded itself, goes to onError.
				onLoaded.accept(path, new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path)), java.nio.charset.StandardCharsets.UTF_8));
			} catch (Exception e) {
				onError.accept(e);
			}
		}, "openFile").start();
	}

	/** A composite of the columns that fills the parent's width, without margins. */
	public static Composite createWrapper(Composite parent, int columns) {
		Composite wrapper = new Composite(parent, SWT.NONE);
		wrapper.setLayout(GridLayoutBuilder.fillDefaults().numColumns(columns).create());
		wrapper.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		return wrapper;
	}

	/** The status line under a result: a wrapper of the columns. */
	public static Composite createStatusComposite(Composite parent, int columns) {
		return createWrapper(parent, columns);
	}

	/** The key combination as menus show it, e.g. SWT.MOD1 + 'S' gives "Ctrl+S". */
	public static String formatAccelerator(int accelerator) {
		return org.eclipse.jface.action.LegacyActionTools.convertAccelerator(accelerator);
	}

	/** Closes every tab of the folder. */
	public static void disposeTabs(CTabFolder folder) {
		// getItems returns an array, so disposing tabs while iterating over it skips none of them.
		for (org.eclipse.swt.custom.CTabItem item : folder.getItems()) {
			item.dispose();
		}
	}

	/** A composite filling the parent's width, with a grid of that many columns and no margins. */
	public static Composite createContainer(Composite parent, int columns) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Unlike createWrapper, the columns may differ in width, there are 5 pixels between
		// columns and none between rows, and the composite is centred vertically in its cell.
		composite.setLayout(GridLayoutBuilder.fillDefaults().numColumns(columns).equalWidth(false).margins(0, 0).spacing(5, 0).create());
		composite.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		return composite;
	}

	/** Device-independent pixels to pixels of this display. */
	public static int dp(int value) {
		return DpiUtils.scaleX(value);
	}

	/** Gives the focus back to the shell after a dialog closed. */
	public static void restoreFocus(Shell shell) {
		if (!isNullOrDisposed(shell)) {
			shell.setFocus();
		}
	}
}
