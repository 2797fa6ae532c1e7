/*
 * Context-menu action that pastes a query into the pipeline editor; it works without any captured
 * stage.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ImportListener2 extends SelectionAdapter {

    ImportListener2(StageContextMenu context) {
        this.context = context;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        context.pipelineEditor.pasteQuery();
    }

    final StageContextMenu context;
}
