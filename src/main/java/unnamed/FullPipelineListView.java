package unnamed;

import org.eclipse.swt.widgets.Composite;

/** The full pipeline's result when no stage is included: the collection's documents. */
public class FullPipelineListView extends CollectionRunner {

	final AggregationComposite owner;

	public FullPipelineListView(AggregationComposite owner, Composite parent, PanelServices services, ViewMode2 mode) {
		super(parent, services, mode);
		this.owner = owner;
	}
}
