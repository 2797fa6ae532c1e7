/*
 * Menu action that asks the paged panel to copy the current selection in the value-as-text form.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PagedCopyAsTextListener extends SelectionAdapter {
	final PagedDocumentsPanel panel;
	PagedCopyAsTextListener(PagedDocumentsPanel p) {
		super();
		this.panel = p;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.copySelection(CopyKind.VALUE_AS_TEXT);
	}
}
