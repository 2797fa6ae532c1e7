/*
 * Double-click handler for the function list that opens the first selected name through the
 * panel's openFunction.
 */
package unnamed;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class FunctionListDoubleClickListener extends MouseAdapter
{
    final FunctionManagerPanel owner;

    FunctionListDoubleClickListener(FunctionManagerPanel panel)
    {
        super();
        owner = panel;
    }

    public void mouseDoubleClick( MouseEvent e )
    {
        super.mouseDoubleClick( e );
        // A disabled list holds only a placeholder line such as Loading..., so opening is skipped
        // then, just as it is when nothing is selected.
        if ( !owner.functionList.isEnabled()
                || owner.functionList.getSelectionCount() <= 0 )
            return;

        String selectedFunction = owner.functionList.getSelection()[0];
        owner.openFunction( selectedFunction );
    }
}
