/*
 * Reaches the editor through the context menu's pipelineEditor field and calls clearResults on
 * every selection, with no stage check.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu handler that clears the editor's result tabs.
 */
class SaveItemListener extends SelectionAdapter {

    SaveItemListener(StageContextMenu context) {
        this.context = context;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        context.pipelineEditor.clearResults();
    }

    final StageContextMenu context;
}
