/*
 * Adds one style to a NatTable theme: cells labelled JsonFormatPage.EXCLUDED_LABEL draw gray text
 * in normal display mode. registerStyles and unregisterStyles use the same attribute, display mode
 * and label, so removing the theme drops exactly that style.
 */
package unnamed;

import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.nebula.widgets.nattable.style.theme.IThemeExtension;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;

/**
 * Adds to the field table's theme: excluded fields greyed.
 */
class ThemeExtensionA implements IThemeExtension {
    final JsonFormatPage page;

    ThemeExtensionA(JsonFormatPage page) {
        this.page = page;
    }

    @Override
    public void registerStyles(IConfigRegistry registry) {
        Style style = new Style();
        style.setAttributeValue(CellStyleAttributes.FOREGROUND_COLOR, GUIHelper.COLOR_GRAY);
        registry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, style, DisplayMode.NORMAL, JsonFormatPage.EXCLUDED_LABEL);
    }

    @Override
    public void unregisterStyles(IConfigRegistry registry) {
        registry.unregisterConfigAttribute(CellConfigAttributes.CELL_STYLE, DisplayMode.NORMAL, JsonFormatPage.EXCLUDED_LABEL);
    }
}
