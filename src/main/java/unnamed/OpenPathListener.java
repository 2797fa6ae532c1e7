/*
 * On selection, opens the path stored under the text field's "path" data key with the desktop's
 * associated program through SWT Program.launch. A missing or empty path does nothing.
 */
package unnamed;

import com.google.common.base.Strings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Text;

class OpenPathListener extends SelectionAdapter {
    final Text textField;
    final ConnectionDialog editor;

    OpenPathListener(ConnectionDialog editor, Text textField) {
        super();
        this.editor = editor;
        this.textField = textField;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Object pathData = this.textField.getData("path");
        if(null != pathData && !Strings.isNullOrEmpty(pathData.toString())) {
            Program.launch(pathData.toString());
        }

    }
}
