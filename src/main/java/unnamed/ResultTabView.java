/*
 * CollectionRunner placed in a map-reduce result tab that keeps a reference to the MapReduceTab
 * owning it.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

/** The documents of a map-reduce result tab. */
public class ResultTabView extends CollectionRunner {

	final MapReduceTab owner;

	public ResultTabView(MapReduceTab owner, Composite parent, PanelServices services, ViewMode2 mode) {
		super(parent, services, mode);
		this.owner = owner;
	}
}
