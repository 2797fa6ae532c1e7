/*
 * Padding composite that asks for WidgetUtils.convertWidth(50) of width and zero height, so its
 * grid column gets at least that width without adding height.
 */
package unnamed;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

class FixedWidthComposite extends Composite
{
    final LicensePanel panel;

    FixedWidthComposite(LicensePanel panel, Composite parent, int style)
    {
        super(parent, style);
        this.panel = panel;
    }

    public Point computeSize(int hint, int hint2, boolean changed)
    {
        int size = WidgetUtils.convertWidth(50);
        return new Point(size, 0);
    }
}
