package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu handler that moves focus to the editor's results area.
 */
class SaveItemListener extends SelectionAdapter {

    SaveItemListener(StageContextMenu context) {
        this.context = context;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        context.pipelineEditor.focusResults();
    }

    final StageContextMenu context;
}
