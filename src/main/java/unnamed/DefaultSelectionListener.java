/*
 * Keeps the connection dialog and, whenever the widget it listens to is selected, makes the
 * dialog's tab folder show authTab; nothing else changes.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The link in the SSL tab leads to the Authentication tab.
 */
class DefaultSelectionListener extends SelectionAdapter {
    final ConnectionDialog editor;

    DefaultSelectionListener(ConnectionDialog editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.editor.tabFolder.setSelection(this.editor.authTab);
    }
}
