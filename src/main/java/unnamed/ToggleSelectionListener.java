package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleSelectionListener extends SelectionAdapter {

    final MainWindow area;

    ToggleSelectionListener(final MainWindow area) {
        this.area = area;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // Selecting the control opens the map-reduce editor on the selection; the event is ignored.
        area.openSelectedMapReduce(area.screenTabs);
    }
}
