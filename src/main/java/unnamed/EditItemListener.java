/*
 * Context-menu action tied to the stage captured when the menu was built. Selecting it opens that
 * stage's input in the pipeline editor, and a null stage is ignored.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditItemListener extends SelectionAdapter {

    EditItemListener(StageContextMenu context, PipelineStage selection) {
        this.context = context;
        this.selection = selection;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (selection != null)
            context.pipelineEditor.showStageInput(selection);
    }

    final StageContextMenu context;
    final PipelineStage selection;
}
