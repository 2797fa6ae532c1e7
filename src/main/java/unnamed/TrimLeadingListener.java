/*
 * On each click, copies the check box state into the format page's trimLeadingSpaces setting and
 * reloads the preview with the page's current row count.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Trims leading spaces of the cells while its check box is checked, and shows the preview again.
 */
class TrimLeadingListener extends SelectionAdapter {
    final JsonFormatPage page;
    final Button checkbox;

    TrimLeadingListener(JsonFormatPage page, Button checkbox) {
        this.page = page;
        this.checkbox = checkbox;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Written before the reload, so the new preview already uses the new value.
        page.settings.trimLeadingSpaces = checkbox.getSelection();
        page.loadPreviewDocuments(page.previewRowCount);
    }
}
