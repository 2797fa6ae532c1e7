/*
 * Sets the cog menu's check items from AppProperties each time the menu opens, so a setting
 * changed elsewhere shows up.
 */
package unnamed;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

/** The cog menu shows the stored key order and JSON style when it opens. */
class SettingsMenuListener extends MenuAdapter {

	final ResultsPanelBase2 panel;

	SettingsMenuListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void menuShown(MenuEvent e) {
		boolean alpha = AppProperties.INSTANCE.isKeysSortOrderAlpha();
		panel.alphaKeysItem.setSelection(alpha);
		panel.naturalKeysItem.setSelection(!alpha);
		ExportField style = AppProperties.INSTANCE.getJsonViewStyle();
		panel.mongoShellItem.setSelection(style == ExportField.JSON_MONGO_SHELL);
		panel.simpleJsonItem.setSelection(style == ExportField.JSON_SIMPLE_MULTILINE);
		// Export JSON is the fallback: any style other than the two named ones, null included,
		// selects it. So exactly one style item is checked.
		panel.exportJsonItem.setSelection(style != ExportField.JSON_MONGO_SHELL && style != ExportField.JSON_SIMPLE_MULTILINE);
	}
}
