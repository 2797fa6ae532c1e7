/*
 * Adds a stage through the view and selects the returned index. It selects in the stage list if
 * the pipeline tab was showing beforehand, and in the editor tabs otherwise.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleListener extends SelectionAdapter {

    final AggregationComposite view;

    ToggleListener(AggregationComposite view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        boolean isStageTab = view.isPipelineTabSelected();

        int index = view.addStage();
        if (isStageTab) {
            view.selectStage(index);
        } else {
            view.editorTabs.setSelection(index);
        }
    }

}
