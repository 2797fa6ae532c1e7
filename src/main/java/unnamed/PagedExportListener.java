/*
 * Menu action that starts the paged panel's export; the success flag it returns is ignored.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PagedExportListener extends SelectionAdapter {
	final PagedDocumentsPanel v;
	PagedExportListener(PagedDocumentsPanel v) {
		super();
		this.v = v;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		v.exportResults();
	}
}
