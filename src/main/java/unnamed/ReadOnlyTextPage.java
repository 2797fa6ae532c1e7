/*
 * Page showing a non-editable text area filled from getContentText. The text is loaded only in
 * refresh, which BasePage runs on each show once the dialog has turned on refresh on show.
 */
package unnamed;

import com.google.common.base.Strings;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public abstract class ReadOnlyTextPage extends BasePage
{
    protected Text text;

    protected ReadOnlyTextPage(final String pageName, final String title, final ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
    }

    protected abstract String getContentText();

    @Override
    protected void createContent(final Composite parent) {
        (this.text = new Text(parent, 2816)).setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        this.text.setEditable(false);
    }

    @Override
    public void refresh() {
        // A null content string shows as an empty text area.
        this.text.setText(Strings.nullToEmpty(this.getContentText()));
        super.refresh();
    }
}
