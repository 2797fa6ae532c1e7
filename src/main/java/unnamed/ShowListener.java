/*
 * Selection handler that calls the view's saveView with true each time its widget is selected.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowListener extends SelectionAdapter {

    final AggregationComposite view;

    ShowListener(AggregationComposite view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.saveView(true);
    }

}
