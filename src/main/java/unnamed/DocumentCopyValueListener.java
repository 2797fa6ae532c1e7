/*
 * Menu action that asks the document panel to copy the current selection in its plain value form.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DocumentCopyValueListener extends SelectionAdapter {
	final DocumentViewPanel panel;
	DocumentCopyValueListener(DocumentViewPanel p) {
		super();
		this.panel = p;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.copySelection(CopyKind.VALUE);
	}
}
