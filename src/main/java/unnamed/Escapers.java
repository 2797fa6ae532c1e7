package unnamed;

import com.google.common.escape.CharEscaper;

import java.util.HashMap;
import java.util.Map;

public class Escapers {

	private static final char MIN_CHAR = ' ';
	private static final char MAX_CHAR = (char) 0xFF;

	/**
	 * Converts the specified character into the 4 digit hexidecimal unicode format.
	 *
	 * @param c the character to convert to a unicode hexidecimal format
	 * @return an array of char of length 6 containing the 4 digit unicode hexidecimal form.
	 */
	static char[] toUnicodeEscape(char c) {
		char hex[] = new char[6];
		hex[0] = '\\';
		hex[1] = 'u';
		hex[5] = HEX_DIGITS[c & 0xf];
		c >>>= 4;
		hex[4] = HEX_DIGITS[c & 0xf];
		c >>>= 4;
		hex[3] = HEX_DIGITS[c & 0xf];
		c >>>= 4;
		hex[2] = HEX_DIGITS[c & 0xf];
		return hex;
	}

	/**
	 * Must stay above the static blocks, which call toUnicodeEscape during class initialization.
	 */
	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	public static final CharEscaper RAW_CONTROL_ESCAPER;

	static {
		Map<Character, String> map = new HashMap<Character, String>();
		map.put('\b', "\b");
		map.put('\t', "\t");
		map.put('\n', "\n");
		map.put('\f', "\f");
		map.put('\r', "\r");
		map.put('\\', "\\\\");

		addControlCharEscapes(map);
		RAW_CONTROL_ESCAPER = new RawControlEscaper(map, MIN_CHAR, '\uFFFF');
	}

	private static void addControlCharEscapes(Map<Character, String> map) {
		for (char c = 127; c <= 159; c++) {
			map.put(c, new String(toUnicodeEscape(c)));
		}
	}

	public static final CharEscaper JAVA_ESCAPER;
	static {
		Map<Character, String> map = new HashMap<Character, String>();
		map.put('\b', "\\b");
		map.put('\t', "\\t");
		map.put('\n', "\\n");
		map.put('\f', "\\f");
		map.put('\r', "\\r");
		map.put('\\', "\\\\");
		
		addControlCharEscapes(map);
		JAVA_ESCAPER = new JavaEscaper(map, MIN_CHAR, '\uFFFF');
	}

	public static final CharEscaper JSON_ESCAPER;
	static {
		Map<Character, String> map = new HashMap<Character, String>();
		map.put('\b', "\\b");
		map.put('\t', "\\t");
		map.put('\n', "\\n");
		map.put('\f', "\\f");
		map.put('\r', "\\r");
		map.put('\\', "\\\\");
		map.put('/', "\\/");

		addControlCharEscapes(map);
		JSON_ESCAPER = new JsonEscaper(map, MIN_CHAR, MAX_CHAR);
	}
	
	public static final CharEscaper STRING_LITERAL_ESCAPER;
	static {
		Map<Character, String> map = new HashMap<Character, String>();
		map.put('\b', "\\b");
		map.put('\t', "\\t");
		map.put('\n', "\\n");
		map.put('\f', "\\f");
		map.put('\r', "\\r");
		map.put('\\', "\\\\");
		// The double quote is escaped so the result can sit inside a double-quoted literal.
		map.put('"', "\\\"");

		addControlCharEscapes(map);
		STRING_LITERAL_ESCAPER = new StringLiteralEscaper(map, MIN_CHAR, '\uFFFF');
	}
	
	public static final CharEscaper NESTED_LITERAL_ESCAPER;
	static {
		Map<Character, String> map = new HashMap<Character, String>();
		// Two levels of escaping: a tab becomes backslash, backslash, t, which reads as \t once
		// the outer literal is unescaped.
		map.put('\b', "\\\\b");
		map.put('\t', "\\\\t");
		map.put('\n', "\\\\n");
		map.put('\f', "\\\\f");
		map.put('\r', "\\\\r");
		map.put('\\', "\\\\");
		map.put('"', "\\\"");
		map.put('\'', "\\'");

		addControlCharEscapes(map);
		NESTED_LITERAL_ESCAPER = new NestedLiteralEscaper(map, MIN_CHAR, '\uFFFF');
	}
	
	public static final CharEscaper REGEX_ESCAPER;
    // escapes characters that have a special meaning in regular expressions
    static {
    	Map<Character, String> map = new HashMap<Character, String>();
        map.put('-', "\\-");
        map.put('[', "\\[");
        map.put(']', "\\]");
        map.put('/', "\\/");
        map.put('{', "\\{");
        map.put('}', "\\}");
        map.put('(', "\\(");
        map.put(')', "\\)");
        map.put('*', "\\*");
        map.put('+', "\\+");
        map.put('?', "\\?");
        map.put('.', "\\.");
        map.put('\\', "\\\\");
        map.put('^', "\\^");
        map.put('$', "\\$");
        map.put('|', "\\|");

        REGEX_ESCAPER = new RegexEscaper(map, MIN_CHAR, '\uFFFF');
   	}
    
    
}
