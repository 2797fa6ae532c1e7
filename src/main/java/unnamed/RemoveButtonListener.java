/*
 * Remove action shared by the toolbar and the list's context menu: one selected name goes to
 * removeFunction, several go to removeFunctions, and none prompts the user to select one.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveButtonListener extends SelectionAdapter
{
    final FunctionManagerPanel owner;

    RemoveButtonListener(FunctionManagerPanel panel)
    {
        super();
        owner = panel;
    }

    public void widgetSelected( SelectionEvent e )
    {
        super.widgetSelected( e );

        // A disabled list shows only a placeholder line, so there is nothing real to remove.
        if ( !owner.functionList.isEnabled() )
            return;

        List selectedFunctions = Arrays.asList( owner.functionList.getSelection() );
        if ( selectedFunctions.size() == 1 )
            owner.removeFunction( (String)selectedFunctions.get( 0 ) );
        else if ( selectedFunctions.size() > 1 )
            owner.removeFunctions( selectedFunctions );
        else
            Dialogs.openInformation( 
                    owner.getShell(), 
                    "Remove function(s)", 
                    "Please select the function you would like to remove from the database." );
    }
}
