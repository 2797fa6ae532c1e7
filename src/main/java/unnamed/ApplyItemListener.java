/*
 * Context-menu action tied to the stage captured when the menu was built. Selecting it shows that
 * stage's output in the pipeline editor, and a null stage is ignored.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyItemListener extends SelectionAdapter {

    ApplyItemListener(StageContextMenu context, PipelineStage selection) {
        this.context = context;
        this.selection = selection;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (selection != null)
            context.pipelineEditor.showStageOutput(selection);
    }

    final StageContextMenu context;
    final PipelineStage selection;
}
