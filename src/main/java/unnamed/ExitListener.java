/*
 * Selection handler that calls owner.editors.exit(); it reads nothing from the event.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExitListener extends SelectionAdapter {

	final EditorContext owner;

	ExitListener(EditorContext owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		owner.editors.exit();
	}
}
