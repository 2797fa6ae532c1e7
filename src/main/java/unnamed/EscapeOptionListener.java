/*
 * Keeps settings.disableEscaping in step with the escape checkbox: a ticked box clears the flag,
 * an unticked box sets it, and each click reloads the preview at the current preview length.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class EscapeOptionListener extends SelectionAdapter {
    final Button checkbox;
    final JsonFormatPage page;

    EscapeOptionListener(JsonFormatPage page, Button checkbox) {
        this.page = page;
        this.checkbox = checkbox;
    }

    @Override
    public void widgetSelected(SelectionEvent easl) {
        page.settings.disableEscaping = (!checkbox.getSelection());
        page.loadPreviewDocuments(page.previewRowCount);
    }
}
