/*
 * Copies the file path stored under the text field's "path" data key, not its visible text, to the
 * system clipboard when the control is selected, using the dialog's display.
 */
package unnamed;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

class CopyPathListener extends SelectionAdapter {
    final Text textField;
    final ConnectionDialog editor;

    CopyPathListener(ConnectionDialog editor, Text textField) {
        super();
        this.editor = editor;
        this.textField = textField;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Object pathData = this.textField.getData("path");
        if(null != pathData) {
            try {
                // A clipboard is created per click and disposed right after the copy; any failure
                // is logged instead of being passed to the UI.
                Clipboard clipboard = new Clipboard(this.editor.getShell().getDisplay());
                TextTransfer textTransfer = TextTransfer.getInstance();
                clipboard.setContents(new String[]{pathData.toString()}, new Transfer[]{textTransfer});
                clipboard.dispose();
            } catch (Throwable ex) {
                Logger.error(ex, "Clipboard error with copy path");
            }
        }

    }
}
