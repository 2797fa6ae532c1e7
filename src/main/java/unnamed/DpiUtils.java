/*
 * Multiplies before dividing to keep integer rounding small: at 144 DPI, scaleX(10) gives 10 * 144
 * / 96 = 15.
 */
package unnamed;

import org.eclipse.swt.widgets.Display;

/** Scales sizes given for 96 DPI to the screen's DPI. */
public class DpiUtils {

	public static int scaleX(int value) {
		return value * Display.getDefault().getDPI().x / 96;
	}

	public static int scaleY(int value) {
		return value * Display.getDefault().getDPI().y / 96;
	}
}
