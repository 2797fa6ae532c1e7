/*
 * Focus listener that forwards every focus-gained event to the panel's onFocusGained, which asks
 * the main window to update its menus.
 */
package unnamed;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusGainedListener2 extends FocusAdapter
{
    final FunctionManagerPanel owner;

    FocusGainedListener2(FunctionManagerPanel panel)
    {
        super();
        owner = panel;
    }

    public void focusGained( FocusEvent e )
    {
        owner.onFocusGained();
    }
}
