/*
 * Selection handler that inserts a stage at the selected stage's number and then selects a
 * position in the stage list or in the editor tabs, depending on which tab was showing.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PreviousListener extends SelectionAdapter {

    final AggregationComposite view;

    PreviousListener(AggregationComposite view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        PipelineStage selection = view.getSelectedStage();

        if (selection == null) {
            return;
        }

        boolean isStageTab = view.isPipelineTabSelected();

        boolean isEditorTab = !isStageTab && view.isStageTabSelected();

        // For a selected stage numbered 3, this inserts at 3 and then selects 2 in whichever tab
        // was active. If neither tab was active, nothing is selected.
        view.insertStage(selection.number);

        if (isStageTab) {
            view.selectStage(selection.number - 1);
        } else if (isEditorTab) {
            view.editorTabs.setSelection(selection.number - 1);
        }
    }
}
