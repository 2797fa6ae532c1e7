/*
 * Opens the license dialog over the shell of owner.parent whenever its widget is selected; the
 * event itself is not read.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AboutListener extends SelectionAdapter {

	final EditorContext owner;

	AboutListener(EditorContext owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		LicenseDialog.showDialog(owner.parent.getShell());
	}
}
