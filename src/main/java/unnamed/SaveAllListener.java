package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection handler that moves focus to the view's results area.
 */
class SaveAllListener extends SelectionAdapter {

    final AggregationComposite view;

    SaveAllListener(AggregationComposite view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        view.focusResults();
    }
}
