/*
 * Adds getShell to what DatabaseSource offers, giving callers the window of the view.
 */
package unnamed;

import org.eclipse.swt.widgets.Shell;

/**
 * A view showing documents of one collection (connection, database and collection name as prefix),
 * from which they can be exported.
 */
public interface SelectionState extends DatabaseSource {

	Shell getShell();
}
