/*
 * Selects all text of the preferences dialog's maxParallelField whenever that field gains focus,
 * so typing replaces the old number.
 */
package unnamed;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * The background tab's number field: selects its text on focus, so typing replaces it.
 */
class BackgroundFocusListener extends FocusAdapter {

	final PreferencesDialog dialog;

	BackgroundFocusListener(PreferencesDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void focusGained(FocusEvent e) {
		dialog.maxParallelField.selectAll();
	}
}
