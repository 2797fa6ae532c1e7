/*
 * Opens the target of a link clicked in the panel's message by passing the event text to
 * Program.launch.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class LicenseLinkListener extends SelectionAdapter
{
    final LicensePanel panel;

    LicenseLinkListener(LicensePanel panel)
    {
        super();
        this.panel = panel;
    }

    public void widgetSelected(SelectionEvent se)
    {
        Program.launch(se.text);
    }
}
