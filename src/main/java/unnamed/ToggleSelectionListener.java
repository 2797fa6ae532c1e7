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
        // Selecting the control toggles selection on the screen tabs; the event is ignored.
        area.toggleSelection(area.screenTabs);
    }
}
