/*
 * Context-menu action that saves the pipeline editor's script when selected; no stage is involved.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NextItemListener extends SelectionAdapter {

    NextItemListener(StageContextMenu context) {
        this.context = context;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        context.pipelineEditor.saveScript();
    }

    final StageContextMenu context;
}
