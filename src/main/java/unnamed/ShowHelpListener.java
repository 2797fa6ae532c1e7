/*
 * Selection handler that delegates to owner.editors.showHelp(); the event itself is not read.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowHelpListener extends SelectionAdapter {

	final EditorContext owner;

	ShowHelpListener(EditorContext owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		owner.editors.showHelp();
	}
}
