/*
 * Context-menu action tied to the stage captured when the menu was built. Selecting it moves that
 * stage down in the pipeline editor, and a null stage is ignored.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveItemListener extends SelectionAdapter {

    MoveItemListener(StageContextMenu context, PipelineStage selection) {
        this.context = context;
        this.selection = selection;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (selection != null)
            context.pipelineEditor.moveStageDown(selection);
    }

    final StageContextMenu context;
    final PipelineStage selection;
}
