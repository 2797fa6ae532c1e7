/*
 * Switches the filter tab between one shared editor and separate source and target editors. When
 * the box is checked, the source editor's text is copied into the shared editor and that panel is
 * shown. When it is cleared, the shared text goes into the source editor only, so the target keeps
 * its own text. The host is then laid out again so the stack shows the new top control.
 */
package unnamed;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

class SameFilterToggleListener  extends SelectionAdapter 
{
    final StackLayout stackLayout;
    final Composite sameFilterPanel;
    final Composite separateFilterPanel;
    final Composite filterHost;
    final CompareConfigDialog dialog;
    SameFilterToggleListener( CompareConfigDialog owner, StackLayout sl, Composite sfp, Composite sep, Composite host ) {
        this.dialog = owner;
        this.stackLayout = sl;
        this.sameFilterPanel = sfp;
        this.separateFilterPanel = sep;
        this.filterHost = host;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        if ( dialog.sameFilterButton.getSelection() ) {
            dialog.filterEditor.getDocument().set(dialog.sourceFilterEditor.getDocument().get());
            stackLayout.topControl = sameFilterPanel;
        }
        else {
            dialog.sourceFilterEditor.getDocument().set(dialog.filterEditor.getDocument().get());
            stackLayout.topControl = separateFilterPanel;
        }
        filterHost.layout(true,true);
    }    
};
