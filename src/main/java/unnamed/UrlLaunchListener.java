/*
 * When the link is selected, this passes the dialog's url to SWT's Program.launch, which opens it
 * with the system's associated program.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class UrlLaunchListener extends SelectionAdapter {
    final LinkMessageDialog dialog;
    
    UrlLaunchListener(final LinkMessageDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void widgetSelected(final SelectionEvent e) {
        Program.launch(this.dialog.url);
    }
}
