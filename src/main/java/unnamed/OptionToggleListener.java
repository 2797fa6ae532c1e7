/*
 * Each click on the SSL checkbox passes its new checked state to the dialog's setSslEnabled, so
 * unchecking disables the SSL options again.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Enables the SSL options with the SSL checkbox.
 */
class OptionToggleListener extends SelectionAdapter {
    final ConnectionDialog editor;

    OptionToggleListener(ConnectionDialog editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.editor.setSslEnabled(this.editor.useSslButton.getSelection());
    }
}
