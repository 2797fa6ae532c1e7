/*
 * Selection handler that reads the view's selected stage at click time and shows that stage's
 * input. If no stage is selected, it returns without doing anything.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditListener extends SelectionAdapter {

    final AggregationComposite view;

    EditListener(AggregationComposite view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        PipelineStage selection = view.getSelectedStage();
        if (selection == null) {
            return;
        }
        view.showStageInput(selection);
    }

}
