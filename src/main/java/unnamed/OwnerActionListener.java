/*
 * Ignores the event's details: any selection on the widget it is attached to just calls refresh on
 * the shared DocumentViewer.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the owner when the widget is selected.
 */
class OwnerActionListener extends SelectionAdapter {

    final DocumentViewer owner;

    OwnerActionListener(final DocumentViewer viewer) {
        owner = viewer;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        owner.refresh();
    }

}
