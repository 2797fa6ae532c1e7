/*
 * Splits on each '&' that is not followed by "amp;", using a negative lookahead, so
 * "a=1&amp;2&b=3" gives "a=1&amp;2" and "b=3". An empty query yields nothing rather than one empty
 * item.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;

/**
 * The "key=value" items of a query string, in order, as they are written (not decoded). An "&amp;"
 * inside a value is the escaped '&' of that value, not a separator.
 */
class QueryParamIterator implements Iterable<String> {

	final QueryString queryString;

	QueryParamIterator(QueryString queryString) {
		this.queryString = queryString;
	}

	@Override
	public Iterator<String> iterator() {
		if (queryString.query.isEmpty()) {
			return java.util.Collections.emptyIterator();
		}
		return Arrays.asList(queryString.query.split("&(?!amp;)")).iterator();
	}
}
