/*
 * A single method, which implementing views use to run their query again.
 */
package unnamed;

/** A view whose query results can be fetched again (Refresh, F5 in the menus). */
public interface QueryTarget {

	void refresh();
}
