/*
 * Selection handler that delegates to owner.editors.revert(); the event itself is not read.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RevertListener extends SelectionAdapter {

	final EditorContext owner;

	RevertListener(EditorContext owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		owner.editors.revert();
	}
}
