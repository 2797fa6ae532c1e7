/*
 * Stores the cursor check box's state in the aggregation view, marks the view changed and then
 * redraws its preview, so the preview shows the new choice.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/** The Options tab's cursor checkbox. */
class CursorOptionListener extends SelectionAdapter {

	final AggregationComposite view;

	CursorOptionListener(AggregationComposite view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.useCursor = ((Button) e.widget).getSelection();
		view.markDirty();
		view.refreshPreview();
	}
}
