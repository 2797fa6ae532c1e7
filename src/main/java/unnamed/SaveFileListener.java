/*
 * Selection handler that delegates to owner.editors.saveFile(); the event itself is not read.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveFileListener extends SelectionAdapter {

	final EditorContext owner;

	SaveFileListener(EditorContext owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		owner.editors.saveFile();
	}
}
