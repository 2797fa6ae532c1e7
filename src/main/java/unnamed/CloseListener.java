/*
 * Selection handler that runs the view's save-as flow for the script each time its widget is
 * selected.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloseListener extends SelectionAdapter {

    final AggregationComposite view;

    CloseListener(AggregationComposite view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        view.saveScriptAs();
    }

}
