/*
 * Each toggle of the show-on-startup checkbox copies its state into the application properties and
 * saves them at once, so the choice persists without a separate save.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionSyncListener extends SelectionAdapter {
    final ConnectionManagerDialog owner;

    SelectionSyncListener(ConnectionManagerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        AppProperties.INSTANCE.setStartupWithCm(owner.showOnStartupButton.getSelection());
        AppProperties.INSTANCE.save();
    }
}
