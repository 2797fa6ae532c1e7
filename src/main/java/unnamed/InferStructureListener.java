package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Keeps the documents flat (dots in field names become underscores) while its check box is checked, and shows the preview again.
 */
class InferStructureListener extends SelectionAdapter {
    final JsonFormatPage page;
    final Button checkbox;

    InferStructureListener(JsonFormatPage page, Button checkbox) {
        this.page = page;
        this.checkbox = checkbox;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        page.settings.dotsAsUnderscores = checkbox.getSelection();
        page.loadPreviewDocuments(page.previewRowCount);
    }
}
