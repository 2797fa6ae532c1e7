/*
 * A paged documents panel for a stage's output that adds nothing but a reference to the owning
 * aggregation view.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

/** A stage's output, returned inline. */
public class StageOutputInlineView extends PagedDocumentsPanel {

	final AggregationComposite owner;

	public StageOutputInlineView(AggregationComposite owner, Composite parent, PanelServices services, ViewMode2 mode, boolean readOnly) {
		super(parent, services, mode, readOnly);
		this.owner = owner;
	}
}
