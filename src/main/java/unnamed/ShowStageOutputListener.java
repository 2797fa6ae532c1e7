/*
 * On selection, asks the aggregation view for its selected pipeline stage and, if there is one,
 * has the view show that stage's output.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowStageOutputListener extends SelectionAdapter {

    final AggregationComposite view;

    ShowStageOutputListener(AggregationComposite view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        PipelineStage selection = view.getSelectedStage();
        // With no stage selected the click is ignored; otherwise that stage's output is shown.
        if (selection == null) {
            return;
        }
        view.showStageOutput(selection);
    }

}
