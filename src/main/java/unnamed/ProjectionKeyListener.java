/*
 * Reuses the query field's key handling unchanged for the projection field and adds nothing of its
 * own.
 */
package unnamed;

/** Enter or Ctrl+R in the projection field runs the query from the first page, as in the query field. */
class ProjectionKeyListener extends QueryKeyListener {

	ProjectionKeyListener(QueryPanel panel) {
		super(panel);
	}
}
