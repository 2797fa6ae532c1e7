/*
 * A double-click in the list records a telemetry event first, then asks the dialog to connect to
 * the selected entry.
 */
package unnamed;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class OpenConnectionListener extends MouseAdapter {
    final ConnectionManagerDialog owner;

    OpenConnectionListener(ConnectionManagerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        Telemetry.INSTANCE.track(TelemetryEvent.OPEN_CONNECTION_FROM_CONNECTION_MANAGER_LIST);
        owner.connectSelected();
    }
}
