/*
 * A cursor-backed results view for a stage's input. Beyond what CursorResultsView does, it only
 * keeps a reference to its aggregation view.
 */
package unnamed;

import com.mongodb.Cursor;

import org.eclipse.swt.widgets.Composite;

/** A stage's input read from its cursor. */
public class StageInputCursorView extends CursorResultsView {

	final AggregationComposite owner;

	public StageInputCursorView(AggregationComposite owner, Composite parent, Cursor cursor, PanelServices services, ViewMode2 mode) {
		super(parent, cursor, services, mode);
		this.owner = owner;
	}
}
