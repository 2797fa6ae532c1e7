/*
 * Refreshes the view's button states for the currently selected editor tab, but only when the
 * selected item carries a PipelineStage as its data.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionChangeListener extends SelectionAdapter {

    final AggregationComposite view;

    SelectionChangeListener(AggregationComposite view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (e.item.getData() instanceof PipelineStage) {
            view.updateButtonsState(view.editorTabs.getSelection());
        }
    }
}
