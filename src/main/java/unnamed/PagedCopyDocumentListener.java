/*
 * Menu action that makes the paged panel copy whole documents rather than the selected value.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PagedCopyDocumentListener extends SelectionAdapter {
	final PagedDocumentsPanel v;
	PagedCopyDocumentListener(PagedDocumentsPanel v) {
		super();
		this.v = v;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		v.copyDocuments();
	}
}
