/*
 * Resets a certificate path field of the connection dialog so that no old value is left in it.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

/**
 * Empties a certificate path field: the shown text, its "path" and "subject" data and the tooltip.
 */
class ClearEntryListener extends SelectionAdapter {
    final Text textField;
    final ConnectionDialog editor;

    ClearEntryListener(ConnectionDialog editor, Text textField) {
        super();
        this.editor = editor;
        this.textField = textField;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The "path" and "subject" data are cleared along with the text, so code that reads the
        // field's data also sees it empty.
        this.textField.setText("");
        this.textField.setData("path", "");
        this.textField.setData("subject", "");
        this.textField.setToolTipText("");
    }
}
