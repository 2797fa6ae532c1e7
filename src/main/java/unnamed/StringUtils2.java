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
		return StringUtils.abbreviate(text, marker, maxLength);
	}

	/** The key under which an option is stored: its toString(). */
	public static String toLookupKey(Object value) {
		return String.valueOf(value);
	}

	/** The value as text; null gives "". */
	public static String nullToEmpty(Object value) {
		return value == null ? "" : String.valueOf(value);
	}

	public static String valueOf(Object value) {
		return String.valueOf(value);
	}

	/** Trims the text; null gives "". */
	public static String trim(String text) {
		return text == null ? "" : text.trim();
	}

	/** The date in the user's medium date format; null gives "". */
	public static String formatDate(Date date) {
		return date == null ? "" : DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
	}
}
