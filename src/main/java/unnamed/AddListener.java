/*
 * Context-menu action that copies the pipeline editor's query to the clipboard whenever the menu
 * item is selected.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddListener extends SelectionAdapter {

    AddListener(StageContextMenu context) {
        this.context = context;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        context.pipelineEditor.copyQueryToClipboard();
    }

    final StageContextMenu context;
}
