package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditSelectionListener extends SelectionAdapter {

    final MainWindow area;

    EditSelectionListener(final MainWindow area) {
        this.area = area;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // Selecting the control opens the aggregation editor on the selection; the event is ignored.
        area.openSelectedAggregation(area.screenTabs);
    }
}
