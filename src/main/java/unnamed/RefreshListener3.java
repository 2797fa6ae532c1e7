/*
 * Selection handler that asks the view to open a script each time its widget is selected.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener3 extends SelectionAdapter {

    final AggregationComposite view;

    RefreshListener3(AggregationComposite view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        view.openScript();
    }
}
