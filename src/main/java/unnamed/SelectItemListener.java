/*
 * Context-menu action that switches the context's tab folder to the index equal to the captured
 * stage's number. With no captured stage, it does nothing.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectItemListener extends SelectionAdapter {

    SelectItemListener(StageContextMenu context, PipelineStage selection) {
        this.context = context;
        this.selection = selection;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (selection != null)
            context.tabFolder.setSelection(selection.number);
    }

    final StageContextMenu context;
    final PipelineStage selection;
}
