/*
 * Registers a CheckBoxPainter for cells labelled JsonFormatPage.COLUMN_THREE_LABEL in normal
 * display mode, so that column's values draw as check boxes. unregisterStyles removes the same
 * registration by the same mode and label.
 */
package unnamed;

import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.painter.cell.CheckBoxPainter;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.theme.IThemeExtension;

/**
 * Adds to the field table's theme: the include column painted as check boxes.
 */
class ThemeExtensionB implements IThemeExtension {
    final JsonFormatPage page;

    ThemeExtensionB(JsonFormatPage page) {
        this.page = page;
    }

    @Override
    public void registerStyles(IConfigRegistry registry) {
        // A new painter instance is created each time the theme is registered.
        registry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, new CheckBoxPainter(), DisplayMode.NORMAL,
                JsonFormatPage.COLUMN_THREE_LABEL);
    }

    @Override
    public void unregisterStyles(IConfigRegistry registry) {
        registry.unregisterConfigAttribute(CellConfigAttributes.CELL_PAINTER, DisplayMode.NORMAL, JsonFormatPage.COLUMN_THREE_LABEL);
    }
}
