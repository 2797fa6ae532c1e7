/*
 * Selection handler that asks owner.editors to open the settings; nothing from the event is used.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenSettingsListener extends SelectionAdapter {

	final EditorContext owner;

	OpenSettingsListener(EditorContext owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		owner.editors.openSettings();
	}
}
