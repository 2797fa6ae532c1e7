/*
 * Selection listener for the License Details button that opens the details dialog with the panel's
 * own shell as parent.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class LicenseDetailsButtonListener extends SelectionAdapter
{
    final LicensePanel panel;

    LicenseDetailsButtonListener(LicensePanel panel)
    {
        super();
        this.panel = panel;
    }

    public void widgetSelected(SelectionEvent se)
    {
        panel.showLicenseDetails(panel.getShell());
    }
}
