/*
 * Multi-selection menu action; it makes the same document copy call as the single-selection Copy
 * Document item.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DocumentCopySelectedDocumentsListener extends SelectionAdapter {
	final DocumentViewPanel v;
	DocumentCopySelectedDocumentsListener(DocumentViewPanel v) {
		super();
		this.v = v;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		v.copyDocuments();
	}
}
