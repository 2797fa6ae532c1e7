/*
 * Reacts to each selection of the online tab's rich-content box with a warning only; the box is
 * never unchecked here, so the user's choice stands even when the support check fails.
 */
package unnamed;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The online tab's rich-content check box (commercial licenses): says when this machine can't show
 * rich content.
 */
class RichContentOnlineListener extends SelectionAdapter {

	final PreferencesDialog dialog;

	RichContentOnlineListener(PreferencesDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Warns only when the box becomes checked and UI.isJavaFxSupported is false; unchecking
		// passes silently.
		if (dialog.richContentButton.getSelection() && !UI.isJavaFxSupported()) {
			MessageDialog.openWarning(dialog.getShell(), "Rich-content",
					"Rich-content is not supported on this machine, so schema explorer, server status charts and similar views stay unavailable.");
		}
	}
}
