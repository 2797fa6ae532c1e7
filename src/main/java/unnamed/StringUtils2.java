/*
 * Static text helpers for abbreviating, trimming, pluralizing, null-safe conversion, number
 * parsing, line handling, and reading or writing UTF-8 text. Most treat null as "", but trimStart,
 * trimEnd, parseNumber and removeWhitespace call methods on their input and need non-null text.
 */
package unnamed;

import java.text.DateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/** Text helpers shared by the dialogs. */
public class StringUtils2 {

	/** Shortens the text to at most maxLength characters, ending with "...". */
	public static String abbreviate(String text, int maxLength) {
		return abbreviate(text, maxLength, "...");
	}

	public static String abbreviate(String text, int maxLength, String marker) {
		// Delegates to Commons Lang, which counts the marker within maxLength: ("abcdefgh", 6)
		// gives "abc...".
		return StringUtils.abbreviate(text, marker, maxLength);
	}

	/** The key under which an option is stored: its toString(). */
	public static String toLookupKey(Object value) {
		// null becomes the text "null", so a missing option still gets a key of its own.
		return String.valueOf(value);
	}

	/** The value as text; null gives "". */
	public static String nullToEmpty(Object value) {
		return value == null ? "" : String.valueOf(value);
	}

	public static String valueOf(Object value) {
		return String.valueOf(value);
	}

	/** The text without its leading whitespace. */
	public static String trimStart(String text) {
		int i = 0;
		// Character.isWhitespace, unlike String.trim, leaves in place control characters that are
		// not whitespace.
		while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
			i++;
		}
		return text.substring(i);
	}

	/** The text without its trailing whitespace. */
	public static String trimEnd(String text) {
		int i = text.length();
		while (i > 0 && Character.isWhitespace(text.charAt(i - 1))) {
			i--;
		}
		return text.substring(0, i);
	}

	/** Trims the text; null gives "". */
	public static String trim(String text) {
		return text == null ? "" : text.trim();
	}

	/** The word, or its plural with an "s" unless singular: ("View", false) gives "Views". */
	public static String pluralize(String word, boolean singular) {
		// Only appends "s", so irregular plurals need their own text.
		return singular ? word : word + "s";
	}

	/** The date in the user's medium date format; null gives "". */
	public static String formatDate(Date date) {
		return date == null ? "" : DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
	}

	/** The word for the count: ("result", 1) gives "result", ("result", 2) "results". */
	public static String pluralize(String word, int count) {
		return pluralize(word, count == 1);
	}

	/** Compares two texts, null first: (null, "a") is below 0, ("a", "a") is 0. */
	public static int compare(String a, String b) {
		// Two nulls compare equal; other texts compare by String.compareTo, so case matters.
		return java.util.Objects.compare(a, b, java.util.Comparator.nullsFirst(java.util.Comparator.naturalOrder()));
	}

	/** The word for a long count: ("document", 1L) gives "document", ("document", 0L) "documents". */
	public static String pluralize(String word, long count) {
		return pluralize(word, count == 1);
	}

	/** The word with an "s" unless the count is 1, to follow a number: (" item", 2) gives " items". */
	public static String pluralSuffix(String word, int count) {
		return pluralize(word, count == 1);
	}

	/** The value as text; null gives "". */
	public static String asString(Object value) {
		return value == null ? "" : String.valueOf(value);
	}

	/** The number in the text, an Integer or Long when whole, else a Double; fails on other text. */
	public static Number parseNumber(String text) {
		String trimmed = text.trim();
		try {
			long value = Long.parseLong(trimmed);
			// Whole values in int range become an Integer and larger ones a Long: "42" gives 42
			// and "3000000000" a Long. "1.5" or "1e3" fall through to Double, and any other text
			// throws NumberFormatException.
			return value == (int) value ? Integer.valueOf((int) value) : Long.valueOf(value);
		} catch (NumberFormatException e) {
			return Double.valueOf(trimmed);
		}
	}

	/** Text from outside (clipboard, files) with "\n" line ends and no byte-order mark. */
	public static String normalizeText(String text) {
		if (text == null) {
			return "";
		}
		// "\r\n" is replaced first so a Windows break becomes one "\n" rather than two, then lone
		// '\r' breaks follow: "a\r\nb\rc" gives "a\nb\nc".
		String result = text.replace("\r\n", "\n").replace('\r', '\n');
		return result.startsWith("\uFEFF") ? result.substring(1) : result;
	}

	/** The number of lines of the text: 1 plus its line breaks; null or "" gives 0. */
	public static int countLines(String text) {
		if (text == null || text.isEmpty()) {
			return 0;
		}
		// The -1 limit keeps trailing empty parts, so "a\n" counts 2 lines, as does "a\nb".
		return text.split("\n", -1).length;
	}

	/** The JSON text of a document option; none (null) gives the empty document "{}". */
	public static String parseJson(Object value) {
		return value == null ? "{}" : String.valueOf(value);
	}

	/** The text of a resource next to the class (UTF-8); "" when it is missing. */
	public static String readResource(Class<?> owner, String path) {
		// A path without a leading "/" is resolved in the owner's package. An IOException while
		// reading also gives "".
		try (java.io.InputStream in = owner.getResourceAsStream(path)) {
			return in == null ? "" : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			return "";
		}
	}

	/**
	 * Writes the text (UTF-8) to the file on a worker thread of the name, then runs onWritten, or
	 * hands the failure to onError.
	 */
	public static void writeFile(String path, String text, Runnable onWritten, java.util.function.Consumer<Exception> onError, String threadName) {
		new NamedDaemonThread(() -> {
			try {
				// Creates or truncates the file. A failure inside onWritten also reaches onError,
				// and both callbacks run on the worker thread, not the UI thread.
				java.nio.file.Files.write(java.nio.file.Paths.get(path), text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
				onWritten.run();
			} catch (Exception e) {
				onError.accept(e);
			}
		}, threadName).start();
	}

	/** The first max items joined by the separator. */
	public static String join(String separator, java.util.List<?> items, int max) {
		// (", ", [a, b, c], 2) gives "a, b"; a negative max makes limit throw.
		return items.stream().limit(max).map(String::valueOf).collect(java.util.stream.Collectors.joining(separator));
	}

	/** The first lines of the text; with marker, "..." ends it when lines were cut. */
	public static String abbreviateLines(int maxLines, boolean marker, String text) {
		String[] lines = nullToEmpty(text).split("\n", -1);
		if (lines.length <= maxLines) {
			return nullToEmpty(text);
		}
		// With maxLines 2 and marker true, "a\nb\nc" gives "a\nb\n..."; text within the limit
		// comes back unchanged.
		return String.join("\n", java.util.Arrays.copyOf(lines, maxLines)) + (marker ? "\n..." : "");
	}

	public static boolean endsWithNewline(String text) {
		return text != null && text.endsWith("\n");
	}

	/** The text without one final line break. */
	public static String removeTrailingNewline(String text) {
		// Removes only one '\n': "a\n\n" gives "a\n", and a "\r\n" ending keeps its '\r'. null
		// comes back as null.
		return endsWithNewline(text) ? text.substring(0, text.length() - 1) : text;
	}

	public static String removeWhitespace(String text) {
		// \s matches ASCII whitespace only, so a non-breaking space stays; "a b\tc" gives "abc".
		return text.replaceAll("\\s+", "");
	}
}
