/*
 * Selection handler that asks owner.editors to activate the shell for owner.parent; the event
 * itself is not read.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ControlActionListener extends SelectionAdapter {

	final EditorContext owner;

	ControlActionListener(EditorContext owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		owner.editors.activateShell(owner.parent);
	}
}
