/*
 * Caches SWT colors by RGB value, so each distinct value is allocated once on the default display
 * and then shared. Disposing one returned color would affect every holder of it.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/** Shared colours, created once for each RGB value. */
public class ColorFactory {

	private static final Map<RGB, Color> COLORS = new HashMap<>();

	public static synchronized Color getColor(int red, int green, int blue) {
		// synchronized because the HashMap is not thread-safe; computeIfAbsent creates a Color
		// only for an RGB not yet cached.
		return COLORS.computeIfAbsent(new RGB(red, green, blue), rgb -> new Color(Display.getDefault(), rgb));
	}

	public static Color getColor(RGB rgb) {
		return getColor(rgb.red, rgb.green, rgb.blue);
	}

	/**
	 * Returns the cached instance with the same components, not a fresh Color.
	 */
	public static Color createColor(Color color) {
		return getColor(color.getRed(), color.getGreen(), color.getBlue());
	}
}
