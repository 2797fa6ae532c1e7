/*
 * Multi-selection menu action; it copies in the field form, the same call the single-selection
 * Copy Field item makes.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DocumentCopySelectedItemsListener extends SelectionAdapter {
	final DocumentViewPanel p;
	DocumentCopySelectedItemsListener(DocumentViewPanel p) {
		super();
		this.p = p;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		p.copySelection(CopyKind.FIELD);
	}
}
