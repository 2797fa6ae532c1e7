/*
 * NotificationBar.show turns each constant's rgb into a new SWT Color and disposes that Color
 * later.
 */
package unnamed;

import org.eclipse.swt.graphics.RGB;

/** The background of a message in the notification bar. */
public enum NotificationColor {

	/** News, such as an update. */
	BLUE(new RGB(214, 232, 250)),

	/** A reminder that needs the user's action, such as an ending licence. */
	YELLOW(new RGB(255, 243, 196));

	final RGB rgb;

	NotificationColor(RGB rgb) {
		this.rgb = rgb;
	}
}
