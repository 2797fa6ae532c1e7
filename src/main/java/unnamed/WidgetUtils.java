package unnamed;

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

	private static final Pattern URL = Pattern.compile("(https?://[^\\s<>\"]+|mailto:[^\\s<>\"]+)");

	public static boolean isDisposed(Widget widget) {
		return widget == null || widget.isDisposed();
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
		if (isDisposed(shell)) {
			return "";
		}
		Rectangle area = shell.getMonitor().getClientArea();
		return "@" + area.width + "x" + area.height;
	}

	public static String shellKeySuffix(Shell shell) {
		return getKeySuffix(shell);
	}

	public static RGB toRgb(int value) {
		return new RGB((value >> 16) & 0xFF, (value >> 8) & 0xFF, value & 0xFF);
	}

	public static int toInt(RGB rgb) {
		return (rgb.red << 16) | (rgb.green << 8) | rgb.blue;
	}

	/** Turns the web and mail addresses in a message into links of an SWT Link. */
	public static String toLinkText(String message) {
		if (message == null) {
			return "";
		}
		Matcher m = URL.matcher(message);
		return m.replaceAll("<a href=\"$1\">$1</a>");
	}

	/**
	 * Shows the note as the tooltip of an information icon added to a panel, or as the tooltip of
	 * any other control.
	 */
	public static void addNote(Control control, String note) {
		if (control instanceof Composite && !(control instanceof org.eclipse.swt.widgets.Button)) {
			Label label = new Label((Composite) control, SWT.NONE);
			label.setImage(control.getDisplay().getSystemImage(SWT.ICON_INFORMATION));
			label.setToolTipText(note);
		} else {
			control.setToolTipText(note);
		}
	}

	public static void addInfo(Control control, String note) {
		addNote(control, note);
	}

	public static void drawLine(GC gc, Point from, Point to, int width) {
		int old = gc.getLineWidth();
		gc.setLineWidth(scale(width));
		gc.drawLine(from.x, from.y, to.x, to.y);
		gc.setLineWidth(old);
	}

	/** Lays the shell out again, after tabs moved into or out of it. */
	public static void refreshShell(Shell shell) {
		if (!isDisposed(shell)) {
			shell.layout(true, true);
		}
	}

	/** Shows a pop-up menu at the pointer. */
	public static void configureMenu(Menu menu) {
		menu.setLocation(menu.getDisplay().getCursorLocation());
		menu.setVisible(true);
	}

	public static void setEnabledRecursively(Control control, boolean enabled) {
		control.setEnabled(enabled);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				setEnabledRecursively(child, enabled);
			}
		}
	}
}
