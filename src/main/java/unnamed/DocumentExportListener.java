/*
 * Menu action that starts the document panel's export; the success flag it returns is ignored.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DocumentExportListener extends SelectionAdapter {
	final DocumentViewPanel p;
	DocumentExportListener(DocumentViewPanel p) {
		super();
		this.p = p;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		p.exportResults();
	}
}
