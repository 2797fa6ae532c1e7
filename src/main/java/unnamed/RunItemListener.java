/*
 * Context-menu action that starts the pipeline editor's save-as flow for the script when the item
 * is selected.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunItemListener extends SelectionAdapter {

    RunItemListener(StageContextMenu context) {
        this.context = context;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        context.pipelineEditor.saveScriptAs();
    }

    final StageContextMenu context;
}
