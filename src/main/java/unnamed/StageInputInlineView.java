/*
 * A paged documents panel for a stage's input that adds nothing but a reference to the owning
 * aggregation view.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;

/** A stage's input, returned inline. */
public class StageInputInlineView extends PagedDocumentsPanel {

	final AggregationComposite owner;

	public StageInputInlineView(AggregationComposite owner, Composite parent, PanelServices services, ViewMode2 mode, boolean readOnly) {
		super(parent, services, mode, readOnly);
		this.owner = owner;
	}
}
