/*
 * Launches, with the system's default program, the folder holding the file whose path is stored as
 * the text field's "path" data rather than its shown text; nothing happens when that data is null
 * or empty.
 */
package unnamed;

import com.google.common.base.Strings;

import java.io.File;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Text;

/**
 * Opens the folder that holds the file of a path field.
 */
class OpenFileLocationListener extends SelectionAdapter {
    final Text textField;
    final ConnectionDialog editor;

    OpenFileLocationListener(ConnectionDialog editor, Text textField) {
        super();
        this.editor = editor;
        this.textField = textField;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Object pathData = this.textField.getData("path");
        if(null != pathData && !Strings.isNullOrEmpty(pathData.toString())) {
            // A relative path is first resolved against the working directory. Example:
            // /data/certs/ca.pem opens /data/certs. A root path has no parent, so nothing opens.
            File folder = new File(pathData.toString()).getAbsoluteFile().getParentFile();
            if (folder != null) {
                Program.launch(folder.getPath());
            }
        }
    }
}
