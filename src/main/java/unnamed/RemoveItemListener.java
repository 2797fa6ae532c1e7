/*
 * Context-menu action tied to the captured stage. Selecting it asks the pipeline editor to confirm
 * and delete that stage, and a null stage is ignored.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveItemListener extends SelectionAdapter {

    RemoveItemListener(StageContextMenu context, PipelineStage selection) {
        this.context = context;
        this.selection = selection;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (selection != null)
            context.pipelineEditor.confirmDeleteStage(selection);
    }

    final StageContextMenu context;
    final PipelineStage selection;
}
