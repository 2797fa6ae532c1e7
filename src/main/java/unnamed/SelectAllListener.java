/*
 * Selects all content in the active editor of owner.editors, whatever control under owner.parent
 * currently has focus.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectAllListener extends SelectionAdapter {

	final EditorContext owner;

	SelectAllListener(EditorContext owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		owner.editors.getActiveEditor().selectAll();
	}
}
