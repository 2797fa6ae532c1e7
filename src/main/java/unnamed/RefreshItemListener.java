/*
 * Context-menu action that opens a script through the pipeline editor when selected; it needs no
 * stage.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshItemListener extends SelectionAdapter {

    RefreshItemListener(StageContextMenu context) {
        this.context = context;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        context.pipelineEditor.openScript();
    }

    final StageContextMenu context;
}
