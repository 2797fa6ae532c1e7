/*
 * Help button for the connection dialog's idle time setting. On a click it opens a modal
 * information box over the toolbar's shell. The box explains that the value is in milliseconds and
 * that 0 means no limit.
 */
package unnamed;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolBar;

class MaxIdleTimeHelpListener extends SelectionAdapter {
    final ToolBar toolbar;
    final ConnectionDialog editor;

    MaxIdleTimeHelpListener(ConnectionDialog editor, ToolBar toolbar) {
        super();
        this.editor = editor;
        this.toolbar = toolbar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        MessageDialog.openInformation(this.toolbar.getShell(), "Max. Connection Idle Time",
                "The time in milliseconds a pooled connection may stay idle before it is closed and removed from the pool. 0 means no limit.");
    }
}
