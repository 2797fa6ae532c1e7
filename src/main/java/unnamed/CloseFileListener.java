/*
 * Selection handler that forwards straight to owner.editors.closeFile(); nothing from the event is
 * used.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloseFileListener extends SelectionAdapter {

	final EditorContext owner;

	CloseFileListener(EditorContext owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		owner.editors.closeFile();
	}
}
