/*
 * Listener for the source page's Skip checkbox; each toggle refreshes the page, which enables or
 * disables the skip text field.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SkipSelectionListener extends SelectionAdapter {
    final ExportSourcePage page;

    SkipSelectionListener(ExportSourcePage sourcePage) {
        page = sourcePage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        page.refresh();
    }
}
