/*
 * Handles the browse tool item of a FileSelectionPage by asking the page for a path and putting it
 * into the path field.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BrowseSelectionListener extends SelectionAdapter {
    final FileSelectionPage page;

    BrowseSelectionListener(final FileSelectionPage page) {
        this.page = page;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent selectionEvent) {
        // A click is ignored when the widget's data is the string "exited".
        if ("exited".equals(selectionEvent.widget.getData())) {
            return;
        }
        final String browseForPath = this.page.browseForPath();
        // A null result leaves the field as it was.
        if (browseForPath != null) {
            // setText fires PathTextModifyListener, which copies the text into currentPath.
            this.page.pathText.setText(browseForPath);
            this.page.pathText.setFocus();
            this.page.pathText.setSelection(browseForPath.length());
            // Clearing validatedPath makes the next validation run again, even when the chosen
            // path equals the one already checked.
            this.page.validatedPath = null;
        }
    }
}
