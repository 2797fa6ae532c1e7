/*
 * Subclasses the modern theme configuration and overrides a single getter, so every other colour
 * and style comes unchanged from the parent.
 */
package unnamed;

import org.eclipse.nebula.widgets.nattable.style.theme.ModernNatTableThemeConfiguration;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.swt.graphics.Color;

/**
 * The field table's theme: NatTable's modern theme on a white background.
 */
class DefaultTheme extends ModernNatTableThemeConfiguration {

    public Color getTableBackground() {
        return GUIHelper.COLOR_WHITE;
    }
}
