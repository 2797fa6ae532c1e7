/*
 * Context-menu action that toggles the pipeline editor's preview on each selection, without
 * needing any stage.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportListener extends SelectionAdapter {

    ExportListener(StageContextMenu context) {
        this.context = context;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        context.pipelineEditor.togglePreview();
    }

    final StageContextMenu context;
}
