/*
 * Flips the query panel's projection, sort, skip and limit rows and saves the new state to
 * AppProperties at once.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Shows or hides projection, sort, skip and limit, and remembers the choice. */
class ToggleOptionsListener extends SelectionAdapter {

	final QueryPanel panel;

	ToggleOptionsListener(QueryPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.setProjectionVisible(!panel.projectionVisible);
		// The flag is read after setProjectionVisible, so the value saved is the new state.
		AppProperties.INSTANCE.setShowProjectionSort(panel.projectionVisible);
		AppProperties.INSTANCE.save();
	}
}
