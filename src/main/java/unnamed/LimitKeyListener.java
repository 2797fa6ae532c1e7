/*
 * Reuses QueryKeyListener's key handling unchanged for the limit field of a query panel.
 */
package unnamed;

/** Enter or Ctrl+R in the limit field runs the query from the first page, as in the query field. */
class LimitKeyListener extends QueryKeyListener {

	LimitKeyListener(QueryPanel panel) {
		super(panel);
	}
}
