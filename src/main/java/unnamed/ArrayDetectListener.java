/*
 * Copies its checkbox state into the page's noArrayDetection setting and reloads the preview, so
 * the change shows at once.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Leaves names such as arr.0 as they are, without building arrays, while its check box is checked, and shows the preview again.
 */
class ArrayDetectListener extends SelectionAdapter {
    final JsonFormatPage page;
    final Button checkbox;

    ArrayDetectListener(JsonFormatPage page, Button checkbox) {
        this.page = page;
        this.checkbox = checkbox;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        page.settings.noArrayDetection = checkbox.getSelection();
        // Passing the page's own previewRowCount keeps the number of preview rows the same while
        // they are parsed again.
        page.loadPreviewDocuments(page.previewRowCount);
    }
}
