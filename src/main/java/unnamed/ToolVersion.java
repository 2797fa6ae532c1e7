/*
 * Holds a tool's three-part version and reads it out of free text, such as a tool's version
 * output, with one regular expression.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * major.minor.patch of an external tool.
 */
public class ToolVersion {
	/**
	 * Two dot-separated numbers with an optional third; only the first match in the text counts.
	 */
	private static final Pattern VERSION = Pattern.compile("(\\d+)\\.(\\d+)(?:\\.(\\d+))?");

	public final int first;
	public final int second;
	public final int third;

	public ToolVersion(int first, int second, int third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	/**
	 * Reads the first x.y[.z] in the text, as in "mongodump version: r3.6.0" or "3.2.10".
	 */
	public static ToolVersion parse(String text) {
		// Null is matched as empty text, so it fails with the same CommandException as text
		// without a version.
		Matcher m = VERSION.matcher(text == null ? "" : text);
		if (!m.find()) {
			throw new CommandException("no version found in: " + text);
		}
		// A missing third part becomes 0, so "3.2" gives 3.2.0, and "r3.6.0" gives 3.6.0 because
		// find skips the leading r.
		return new ToolVersion(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
				m.group(3) == null ? 0 : Integer.parseInt(m.group(3)));
	}

	@Override
	public String toString() {
		return first + "." + second + "." + third;
	}
}
