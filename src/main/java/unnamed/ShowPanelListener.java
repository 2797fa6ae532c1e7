/*
 * Context-menu action that calls the pipeline editor's saveView with true when selected, without
 * needing any stage.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowPanelListener extends SelectionAdapter {

    ShowPanelListener(StageContextMenu context) {
        this.context = context;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        context.pipelineEditor.saveView(true);
    }

    final StageContextMenu context;
}
