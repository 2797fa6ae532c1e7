/*
 * Context-menu action that inserts a new stage directly after the captured stage, at number + 1,
 * and then selects that position. If no stage was captured, it does nothing.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ForwardItemListener extends SelectionAdapter {

    ForwardItemListener(StageContextMenu context, PipelineStage selection) {
        this.context = context;
        this.selection = selection;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (selection != null) {
            context.pipelineEditor.insertStage(selection.number + 1);
            context.pipelineEditor.selectStage(selection.number + 1);
        }
    }

    final StageContextMenu context;
    final PipelineStage selection;
}
