/*
 * Menu action that makes the document panel copy whole documents rather than the selected value.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DocumentCopyDocumentListener extends SelectionAdapter {
	final DocumentViewPanel panel;
	DocumentCopyDocumentListener(DocumentViewPanel p) {
		super();
		this.panel = p;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.copyDocuments();
	}
}
