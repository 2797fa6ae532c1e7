/*
 * Menu action that asks the document panel to copy the current selection in its field form.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DocumentCopyFieldListener extends SelectionAdapter {
	final DocumentViewPanel panel;
	DocumentCopyFieldListener(DocumentViewPanel p) {
		super();
		this.panel = p;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.copySelection(CopyKind.FIELD);
	}
}
