/*
 * After each change, including text set from code such as the browse handler, the path field's
 * text is copied into the FileSelectionPage's currentPath.
 */
package unnamed;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class PathTextModifyListener implements ModifyListener {
    final FileSelectionPage page;

    PathTextModifyListener(final FileSelectionPage page) {
        this.page = page;
    }
    
    @Override
    public void modifyText(final ModifyEvent modifyEvent) {
        this.page.currentPath = this.page.pathText.getText();
    }
}
