package unnamed;

import com.google.common.escape.ArrayBasedCharEscaper;

import java.util.Map;

final class JsonEscaper extends ArrayBasedCharEscaper {

	JsonEscaper(Map<Character, String> replacementMap, char safeMin, char safeMax) {
		super(replacementMap, safeMin, safeMax);
	}

	@Override
	protected char[] escapeUnsafe(char c) {
		return Escapers.toUnicodeEscape(c);
	}
}
