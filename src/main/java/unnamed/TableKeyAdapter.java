/*
 * Maps keys in the connection table to dialog actions. Enter records telemetry and connects,
 * Delete or Backspace deletes after confirmation, and MOD1+F moves focus to the filter.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class TableKeyAdapter extends KeyAdapter {

    final ConnectionManagerDialog dialog;

    TableKeyAdapter(ConnectionManagerDialog dialog) {
        this.dialog = dialog;
    }

    public void keyPressed(KeyEvent e) {
        if (e.keyCode == SWT.CR) {
            Telemetry.INSTANCE.track(TelemetryEvent.OPEN_CONNECTION_FROM_CONNECTION_MANAGER_LIST);
            dialog.connectSelected();
        } else if (e.keyCode == SWT.DEL || e.keyCode == SWT.BS) {
            dialog.deleteSelected();
        } else if (e.keyCode == 'f' && (e.stateMask & SWT.MOD1) > 0) {
            e.doit = false;
            dialog.filterText.setFocus();
        }
    }
}
