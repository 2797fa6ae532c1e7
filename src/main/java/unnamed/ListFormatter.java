/*
 * Static helpers that turn raw values into display text for statistics lists: byte counts scaled
 * to a unit, and nulls shown as empty strings.
 */
package unnamed;

import java.text.DecimalFormat;

/** Text for the values shown in statistics lists. */
public class ListFormatter {

	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB", "PB" };

	/**
	 * A byte count in the largest unit that keeps the number at least 1, with up to two decimals:
	 * 1536 gives "1.5 KB". Null gives "".
	 */
	public static String formatSize(Number bytes) {
		if (bytes == null) {
			return "";
		}
		double size = bytes.doubleValue();
		int unit = 0;
		// The loop stops at PB, so 2^60 bytes gives "1,024 PB". Math.abs lets negative counts
		// scale as well, so -2048 gives "-2 KB".
		while (Math.abs(size) >= 1024 && unit < UNITS.length - 1) {
			size /= 1024;
			unit++;
		}
		return new DecimalFormat("#,##0.##").format(size) + " " + UNITS[unit];
	}

	/** The value as text; null gives "". */
	public static String nullToEmpty(Object value) {
		return value == null ? "" : String.valueOf(value);
	}
}
