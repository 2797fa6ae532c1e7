/*
 * Multi-selection menu action; it copies in the field form, the same call the single-selection
 * Copy Field item makes.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PagedCopySelectedItemsListener extends SelectionAdapter {
	final PagedDocumentsPanel v;
	PagedCopySelectedItemsListener(PagedDocumentsPanel v) {
		super();
		this.v = v;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		v.copySelection(CopyKind.FIELD);
	}
}
