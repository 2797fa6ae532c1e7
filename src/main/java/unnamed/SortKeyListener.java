/*
 * Adds nothing to QueryKeyListener and only binds the query panel.
 */
package unnamed;

/** Enter or Ctrl+R in the sort field runs the query from the first page, as in the query field. */
class SortKeyListener extends QueryKeyListener {

	SortKeyListener(QueryPanel panel) {
		super(panel);
	}
}
