/*
 * Each selection calls pasteQuery on the aggregation view given at construction; the listener
 * keeps no other state.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Loads an aggregate query script from the clipboard. */
class PasteQueryListener extends SelectionAdapter {

	final AggregationComposite view;

	PasteQueryListener(AggregationComposite view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		view.pasteQuery();
	}
}
