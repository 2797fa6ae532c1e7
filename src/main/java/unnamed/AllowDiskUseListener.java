/*
 * Copies the checkbox state into the view's allowDiskUse flag, then marks the view changed and
 * rebuilds its preview so the shown result follows the new option at once.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/** The Options tab's allow disk use checkbox. */
class AllowDiskUseListener extends SelectionAdapter {

	final AggregationComposite view;

	AllowDiskUseListener(AggregationComposite view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.allowDiskUse = ((Button) e.widget).getSelection();
		view.markDirty();
		view.refreshPreview();
	}
}
