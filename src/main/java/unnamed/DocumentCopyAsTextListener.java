/*
 * Menu action that asks the document panel to copy the current selection in the value-as-text
 * form.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DocumentCopyAsTextListener extends SelectionAdapter {
	final DocumentViewPanel panel;
	DocumentCopyAsTextListener(DocumentViewPanel p) {
		super();
		this.panel = p;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.copySelection(CopyKind.VALUE_AS_TEXT);
	}
}
