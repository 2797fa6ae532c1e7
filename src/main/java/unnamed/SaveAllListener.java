/*
 * Passes every selection straight to the view's clearResults, without requiring or checking a
 * selected stage.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection handler that clears the view's result tabs.
 */
class SaveAllListener extends SelectionAdapter {

    final AggregationComposite view;

    SaveAllListener(AggregationComposite view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        view.clearResults();
    }
}
