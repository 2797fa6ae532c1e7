/*
 * Styles the column header of the field table and registers the bindings that make the hover work.
 * The hover layer given here is the one the bindings watch, so it must be the layer whose cells
 * are meant to light up.
 */
package unnamed;

import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.hover.HoverLayer;
import org.eclipse.nebula.widgets.nattable.hover.config.SimpleHoverStylingBindings;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;

/**
 * The field table's column header: highlighted under the mouse.
 */
class HeaderConfiguration extends AbstractRegistryConfiguration {
    final JsonFormatPage page;
    final HoverLayer hoverLayer;

    HeaderConfiguration(JsonFormatPage page, HoverLayer hoverLayer) {
        this.page = page;
        this.hoverLayer = hoverLayer;
    }

    @Override
    public void configureRegistry(IConfigRegistry configRegistry) {
        Style style = new Style();
        style.setAttributeValue(CellStyleAttributes.BACKGROUND_COLOR, GUIHelper.COLOR_WIDGET_LIGHT_SHADOW);
        // The style is registered only for the HOVER display mode and the column-header label, so
        // other header cells and body cells keep their usual look.
        configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, style, DisplayMode.HOVER, GridRegion.COLUMN_HEADER);
    }

    @Override
    public void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
        // These bindings track the mouse over the hover layer. The layer then puts the cell under
        // the pointer into HOVER mode, which picks the style registered above.
        new SimpleHoverStylingBindings(hoverLayer).configureUiBindings(uiBindingRegistry);
    }
}
