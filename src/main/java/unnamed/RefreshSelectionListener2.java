/*
 * Selection listener that starts an export from the current screen on the main window each time
 * the control is selected; the event is not read.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener2 extends SelectionAdapter {

    final MainWindow area;



    RefreshSelectionListener2(final MainWindow area) {
        this.area = area;
    }

                    @Override
    public void widgetSelected(final SelectionEvent e) {
        area.exportFromScreen();
    }
}
