/*
 * Refreshes a ChoiceListPage, which rewrites its description, after any selection on a choice
 * button; it does nothing once the description label is null or disposed.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ChoiceSelectionListener extends SelectionAdapter {
    final ChoiceListPage page;

    ChoiceSelectionListener(final ChoiceListPage page) {
        this.page = page;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent selectionEvent) {
        if (!TabUtil.isNullOrDisposed(this.page.descriptionLabel)) {
            this.page.refresh();
        }
    }
}
