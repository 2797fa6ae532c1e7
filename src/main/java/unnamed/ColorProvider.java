package unnamed;

import org.eclipse.swt.graphics.Color;

/**
 * Supplies a single SWT color. Implementations decide which color that is.
 */
public interface ColorProvider
{
    /**
     * Gets a SWT colour.
     *
     * @return Any colour.
     */
    org.eclipse.swt.graphics.Color getColor();
}
