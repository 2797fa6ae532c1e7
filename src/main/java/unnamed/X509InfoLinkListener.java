/*
 * Selection listener for a link in ConnectionDialog that switches the dialog's tabFolder to its
 * sslTab; it reads both fields at click time, so they must be set before the link is clicked.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The link in the X.509 hint leads to the SSL tab.
 */
class X509InfoLinkListener extends SelectionAdapter {
    final ConnectionDialog editor;

    X509InfoLinkListener(ConnectionDialog editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.editor.tabFolder.setSelection(this.editor.sslTab);
    }
}
