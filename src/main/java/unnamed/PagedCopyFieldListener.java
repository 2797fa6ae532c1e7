/*
 * Menu action that asks the paged panel to copy the current selection in its field form.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PagedCopyFieldListener extends SelectionAdapter {
	final PagedDocumentsPanel y;
	PagedCopyFieldListener(PagedDocumentsPanel y) {
		super();
		this.y = y;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		y.copySelection(CopyKind.FIELD);
	}
}
