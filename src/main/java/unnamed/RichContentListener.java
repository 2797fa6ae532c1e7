/*
 * Reacts to each selection of the preferences dialog's rich content box with a warning only; it
 * never unchecks the box, so the choice is kept even when the machine cannot show rich content.
 */
package unnamed;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The general tab's rich content check box: says when this machine can't show rich content.
 */
class RichContentListener extends SelectionAdapter {

	final PreferencesDialog dialog;

	RichContentListener(PreferencesDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Only checking the box warns, and only when UI.isJavaFxSupported is false; reading the
		// button's own state lets one listener serve both directions.
		if (dialog.richContentButton.getSelection() && !UI.isJavaFxSupported()) {
			MessageDialog.openWarning(dialog.getShell(), "Rich Content",
					"Rich content is not supported on this machine, so schema explorer, server status charts and similar views stay unavailable.");
		}
	}
}
