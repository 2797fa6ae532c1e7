/*
 * Holds static preview state shared by the whole program and guarded by the class lock. preview
 * sets a pending colour; getColor returns it while previewing and the saved AppProperties colour
 * otherwise; finish and cancel clear it.
 */
package unnamed;

import org.eclipse.swt.graphics.RGB;

/**
 * The editor theme chosen in the open preferences dialog, before OK saves it. Until a choice is
 * made it is the saved theme.
 */
public class ThemePreview {

	private static boolean previewing;

	private static RGB color;

	/** Makes the colour (null for the light theme) the pending choice. */
	public static synchronized void preview(RGB rgb) {
		previewing = true;
		// A null rgb during a preview still overrides the saved theme and means the light theme.
		color = rgb;
	}

	/** The pending colour, else the saved one; null for the light theme. */
	public static synchronized RGB getColor() {
		return previewing ? color : AppProperties.INSTANCE.getThemeColor().orElse(null);
	}

	/** Ends the preview once its colour was taken over. */
	public static synchronized void finish() {
		previewing = false;
		color = null;
	}

	/** Drops the pending choice; the saved theme stays. */
	public static synchronized void cancel() {
		previewing = false;
		color = null;
	}
}
