/*
 * Handles one radio button per EmptyFieldMode: it stores the chosen mode in the page settings and
 * rebuilds the preview with it.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Picks what empty cells become when its radio button gets selected, and shows the preview again.
 */
class EmptyModeListener extends SelectionAdapter {
    final JsonFormatPage page;
    final EmptyFieldMode mode;

    EmptyModeListener(JsonFormatPage page, EmptyFieldMode mode) {
        this.page = page;
        this.mode = mode;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // SWT sends a selection event to the radio button losing the selection as well, so only
        // the button now selected acts.
        if (((Button) e.widget).getSelection()) {
            page.settings.emptyFieldMode = mode;
            // The settings are updated first so that the reloaded preview already uses the new
            // mode.
            page.loadPreviewDocuments(page.previewRowCount);
        }
    }
}
