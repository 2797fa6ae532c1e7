/*
 * Selection handler that asks the active editor of owner.editors to show details; nothing from the
 * event is used.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowDetailsListener extends SelectionAdapter {

	final EditorContext owner;

	ShowDetailsListener(EditorContext owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		owner.editors.getActiveEditor().showDetails();
	}
}
