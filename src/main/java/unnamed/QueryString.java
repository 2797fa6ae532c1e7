/*
 * Keeps the text after the first "?" of a URL: "a?x=1&y=2" gives "x=1&y=2", and no "?" gives "".
 * pairs() iterates it.
 */
package unnamed;

public class QueryString {

	final String query;

	public QueryString(String url) {
		int posParams = url.indexOf("?");
		if (posParams >= 0) {
			this.query = url.substring(posParams + 1);
		} else {
			this.query = "";
		}
	}

	public Iterable<String> pairs() {
		return new QueryParamIterator(this);
	}

}
