/*
 * Reuses QueryKeyListener unchanged; it has only a constructor.
 */
package unnamed;

/** Enter or Ctrl+R in the skip field runs the query from the first page, as in the query field. */
class SkipKeyListener extends QueryKeyListener {

	SkipKeyListener(QueryPanel panel) {
		super(panel);
	}
}
