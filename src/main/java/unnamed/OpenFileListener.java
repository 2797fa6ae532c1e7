/*
 * Selection handler that forwards to owner.editors.openFile(); the event itself is not read.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenFileListener extends SelectionAdapter {

	final EditorContext owner;

	OpenFileListener(EditorContext owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		owner.editors.openFile();
	}
}
