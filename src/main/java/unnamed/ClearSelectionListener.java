/*
 * Selection listener that opens the roles tab on the main window each time the control is
 * selected; the event itself is not read.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearSelectionListener extends SelectionAdapter {

    final MainWindow area;

    ClearSelectionListener(final MainWindow area) {
        this.area = area;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        area.openRolesTab();
    }
}
