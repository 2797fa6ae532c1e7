/*
 * Context-menu action that inserts a stage at the captured stage's number and then selects number
 * - 1. For stage number 3, it inserts at 3 and selects 2. A null stage is ignored.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PreviousItemListener extends SelectionAdapter {

    PreviousItemListener(StageContextMenu context, PipelineStage selection) {
        this.context = context;
        this.selection = selection;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (selection != null) {
            context.pipelineEditor.insertStage(selection.number);
            context.pipelineEditor.selectStage(selection.number - 1);
        }
    }

    final StageContextMenu context;
    final PipelineStage selection;
}
