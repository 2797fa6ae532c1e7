/*
 * Each selection event on the widget this listener is attached to calls setEnabledState(false) on
 * the host.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DisableSelectionListener extends SelectionAdapter {
    final ToggleHost host;

    DisableSelectionListener(final ToggleHost host) {
        this.host = host;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent selectionEvent) {
        this.host.setEnabledState(false);
    }
}
