/*
 * Gives the NatTable DPI converter the display's horizontal DPI, read on the UI thread.
 */
package unnamed;

import org.eclipse.nebula.widgets.nattable.layer.AbstractDpiConverter;
import org.eclipse.swt.widgets.Display;

/**
 * Scales the field table's horizontal sizes to the display's resolution.
 */
class ScaleWidthProvider extends AbstractDpiConverter {
    final JsonFormatPage page;

    ScaleWidthProvider(JsonFormatPage page) {
        this.page = page;
    }

    @Override
    protected void readDpiFromDisplay() {
        // Falls back to the default display when called off a UI thread; syncExec blocks until the
        // inherited dpi field is set.
        Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
        display.syncExec(() -> dpi = display.getDPI().x);
    }
}
