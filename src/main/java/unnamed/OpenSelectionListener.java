package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenSelectionListener extends SelectionAdapter {

    final MainWindow area;

    OpenSelectionListener(final MainWindow area) {
        this.area = area;
    }

    @Override
    public void widgetSelected(final SelectionEvent arg0) {
        // Selecting the control opens the selected node; the event is ignored.
        area.openSelected(area.screenTabs);
    }
}
