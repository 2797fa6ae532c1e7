/*
 * Context-menu action that appends a stage through the editor's addStage and then selects the
 * index that call returned, so the new stage becomes selected.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class GotoListener extends SelectionAdapter {

    GotoListener(StageContextMenu context) {
        this.context = context;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        int index = context.pipelineEditor.addStage();
        context.pipelineEditor.selectStage(index);
    }

    final StageContextMenu context;
}
