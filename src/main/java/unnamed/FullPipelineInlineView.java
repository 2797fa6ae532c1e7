/*
 * Shows a pipeline's inline result in the inherited paged documents panel, passing on read-only
 * mode, and keeps the aggregation composite that opened it.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

/** The full pipeline's inline result. */
public class FullPipelineInlineView extends PagedDocumentsPanel {

	final AggregationComposite owner;

	public FullPipelineInlineView(AggregationComposite owner, Composite parent, PanelServices services, ViewMode2 mode, boolean readOnly) {
		super(parent, services, mode, readOnly);
		this.owner = owner;
	}
}
