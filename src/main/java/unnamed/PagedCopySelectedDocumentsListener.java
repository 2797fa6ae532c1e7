/*
 * Multi-selection menu action; it makes the same document copy call as the paged panel's Copy
 * Document item.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PagedCopySelectedDocumentsListener extends SelectionAdapter {
	final PagedDocumentsPanel v;
	PagedCopySelectedDocumentsListener(PagedDocumentsPanel v) {
		super();
		this.v = v;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		v.copyDocuments();
	}
}
