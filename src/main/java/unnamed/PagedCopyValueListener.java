/*
 * Menu action that asks the paged panel to copy the current selection in its plain value form.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PagedCopyValueListener extends SelectionAdapter {
	final PagedDocumentsPanel y;
	PagedCopyValueListener(PagedDocumentsPanel y) {
		super();
		this.y = y;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		y.copySelection(CopyKind.VALUE);
	}
}
