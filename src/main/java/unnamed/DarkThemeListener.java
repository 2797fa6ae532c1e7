/*
 * Turns the dark theme check box into a live preview. A checked box passes a dark grey to
 * ThemePreview, an unchecked one passes null, and nothing is stored here.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;

/** The dark editor theme check box: previews the theme until the dialog closes. */
class DarkThemeListener extends SelectionAdapter {

	final PreferencesDialog dialog;

	DarkThemeListener(PreferencesDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The same colour applyGeneral stores for the dark theme.
		ThemePreview.preview(((Button) e.widget).getSelection() ? new RGB(64, 64, 64) : null);
	}
}
