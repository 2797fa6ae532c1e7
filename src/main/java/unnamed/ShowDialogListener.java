/*
 * On selection, calls owner.editors.showDialog with the shell of owner.parent and null as its
 * second argument.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowDialogListener extends SelectionAdapter {

	final EditorContext owner;

	ShowDialogListener(EditorContext owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		owner.editors.showDialog(owner.parent.getShell(), null);
	}
}
