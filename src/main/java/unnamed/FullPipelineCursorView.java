/*
 * Shows a pipeline's result through the inherited cursor view, which reads it from the given
 * cursor, and keeps the aggregation composite that opened it as its owner.
 */
package unnamed;

import com.mongodb.Cursor;

import org.eclipse.swt.widgets.Composite;

/** The full pipeline's result read from its cursor. */
public class FullPipelineCursorView extends CursorResultsView {

	final AggregationComposite owner;

	public FullPipelineCursorView(AggregationComposite owner, Composite parent, Cursor cursor, PanelServices services, ViewMode2 mode) {
		super(parent, cursor, services, mode);
		this.owner = owner;
	}
}
