/*
 * Selection handler that saves the view's script each time its widget is selected, without any
 * stage check.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadListener2 extends SelectionAdapter {

    final AggregationComposite view;

    ReloadListener2(AggregationComposite view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.saveScript();
    }
}
