/*
 * Listener for the source page's Limit checkbox; each toggle refreshes the page so that the limit
 * text field is enabled or disabled to match.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class LimitSelectionListener extends SelectionAdapter {
    final ExportSourcePage sourcePage;

    LimitSelectionListener(ExportSourcePage sourcePage) {
        this.sourcePage = sourcePage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        sourcePage.refresh();
    }
}
