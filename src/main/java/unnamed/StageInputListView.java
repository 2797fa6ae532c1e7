/*
 * Runs and shows a collection as CollectionRunner does, and only adds a reference to the owning
 * aggregation view.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

/** The input of a stage with no included stage before it: the collection's documents. */
public class StageInputListView extends CollectionRunner {

	final AggregationComposite owner;

	public StageInputListView(AggregationComposite owner, Composite parent, PanelServices services, ViewMode2 mode) {
		super(parent, services, mode);
		this.owner = owner;
	}
}
