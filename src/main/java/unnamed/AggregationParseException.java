/*
 * A checked exception carrying only a message; the parser collects these in a list instead of
 * throwing them.
 */
package unnamed;

/** An aggregate call in a script that parses as JavaScript but isn't a usable aggregation. */
public class AggregationParseException extends Exception {

	public AggregationParseException(String message) {
		super(message);
	}
}
