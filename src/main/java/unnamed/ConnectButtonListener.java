/*
 * Handles the context menu's Connect item by recording the connection-manager telemetry event and
 * then connecting the selected connection.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectButtonListener extends SelectionAdapter {

    final ConnectionManagerDialog dialog;

    ConnectButtonListener(ConnectionManagerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // This is the same event that the Connect button and the Enter key record.
        Telemetry.INSTANCE.track(TelemetryEvent.OPEN_CONNECTION_FROM_CONNECTION_MANAGER_LIST);
        this.dialog.connectSelected();
    }
}
