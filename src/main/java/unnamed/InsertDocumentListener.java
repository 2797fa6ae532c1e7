package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Insert Document. */
class InsertDocumentListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	InsertDocumentListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.insertDocument();
	}
}
