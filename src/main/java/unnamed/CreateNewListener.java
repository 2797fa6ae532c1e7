/*
 * Selection handler that delegates to owner.editors.createNew(); the selection event carries
 * nothing it uses.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CreateNewListener extends SelectionAdapter {

	final EditorContext owner;

	CreateNewListener(EditorContext owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		owner.editors.createNew();
	}
}
