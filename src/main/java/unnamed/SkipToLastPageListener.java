/*
 * Moves the paged panel to the last full page window of its stored documents.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SkipToLastPageListener extends SelectionAdapter {
	final PagedDocumentsPanel p;
	SkipToLastPageListener(PagedDocumentsPanel p) {
		super();
		this.p = p;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The start is the last index minus the page size plus one, clamped at 0: last index 99
		// with page size 20 starts at 80, and last index 5 with page size 20 starts at 0.
		p.navigateToPage(Math.max(0, p.pageStore.getLastIndex() - p.pageSize + 1), p.pageSize);
	}
}
