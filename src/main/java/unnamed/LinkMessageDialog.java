/*
 * Extends the JFace message dialog with a custom area that holds a clickable link, and the given
 * url is both the link's target and its visible text. Clicking the link hands this dialog to
 * UrlLaunchListener, which reads the url field at click time and launches it.
 */
package unnamed;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

class LinkMessageDialog extends MessageDialog {
    final MainWindow owner;
    final String url;
    
    LinkMessageDialog(final MainWindow owner, final Shell parentShell, final String dialogTitle, final Image dialogTitleImage, final String dialogMessage, final int dialogImageType, final String[] dialogButtonLabels, final int defaultIndex, final String url) {
        // All message-dialog arguments go straight to MessageDialog; only owner and url are kept
        // here.
        super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
        this.owner = owner;
        this.url = url;
    }
    
    protected Control createCustomArea(final Composite parent) {
        final Composite composite = new Composite(parent, 0);
        composite.setLayoutData(GridDataBuilder.begin().grab(true, false).create());
        composite.setLayout(GridLayoutBuilder.begin().create());
        final Link link = new Link(composite, 0);
        link.setText("<a href=\"" + this.url + "\">" + this.url + "</a>");
        link.setLayoutData(GridDataBuilder.begin().size(16777216, 16777216).grab(true, false).create());
        // The listener keeps a reference to this dialog, not a copy of the url string.
        link.addSelectionListener(new UrlLaunchListener(this));
        return composite;
    }
}
