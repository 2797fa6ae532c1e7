/*
 * Selection listener that shows a fixed information dialog describing the five read preference
 * modes, parented to the shell of the toolbar it was given.
 */
package unnamed;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolBar;

class ReadPrefInfoListener extends SelectionAdapter {
    final ToolBar toolbar;
    final ConnectionDialog editor;

    ReadPrefInfoListener(ConnectionDialog editor, ToolBar toolbar) {
        super();
        this.editor = editor;
        this.toolbar = toolbar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // openInformation is modal, so the handler returns only after the user dismisses the
        // message.
        MessageDialog.openInformation(this.toolbar.getShell(), "Read Preference",
                "Which members of a replica set the reads go to:\n\nprimary: only the primary\nprimaryPreferred: the primary, or a secondary when none is available\nsecondary: only secondaries\nsecondaryPreferred: a secondary, or the primary when none is available\nnearest: the member with the lowest latency");
    }
}
