/*
 * Padding composite that always reports a preferred size of WidgetUtils.convertWidth(50) by
 * convertHeight(30), whatever hints or changed flag the layout passes.
 */
package unnamed;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

class FixedSizeComposite extends Composite
{
    final LicenseDetailsDialog dialog;

    FixedSizeComposite(LicenseDetailsDialog dialog, Composite parent, int style)
    {
        super(parent, style);
        this.dialog = dialog;
    }

    public Point computeSize(int hint, int hint2,
            boolean changed)
    {
        return new Point(WidgetUtils.convertWidth(50), WidgetUtils.convertHeight(30));
    }
}
