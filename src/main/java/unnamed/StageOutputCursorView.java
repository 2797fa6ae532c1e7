/*
 * A cursor-backed results view for a stage's output. Beyond what CursorResultsView does, it only
 * keeps a reference to its aggregation view.
 */
package unnamed;

import com.mongodb.Cursor;

import org.eclipse.swt.widgets.Composite;

/** A stage's output read from its cursor. */
public class StageOutputCursorView extends CursorResultsView {

	final AggregationComposite owner;

	public StageOutputCursorView(AggregationComposite owner, Composite parent, Cursor cursor, PanelServices services, ViewMode2 mode) {
		super(parent, cursor, services, mode);
		this.owner = owner;
	}
}
