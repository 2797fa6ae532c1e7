/*
 * Base wizard page that wraps each subclass's content in a composite laid out by getLayoutBuilder.
 * It supplies the hooks the dialog checks before navigating: validatePage for Next, canGoBack,
 * canHelp and confirmCancel. Validation goes through getValidationError, where a null or empty
 * string means the page is valid. A page does nothing special on show until
 * PersistentWizardDialog.create turns on refreshOnShow; after that each setVisible(true) calls
 * refresh before the page appears, so subclasses load their content in refresh.
 */
package unnamed;

import com.google.common.base.Strings;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public abstract class BasePage extends WizardPage
{
    private boolean refreshOnShow;
    /**
     * Holds the last value passed to setVisible, and isVisible returns it instead of asking the
     * control.
     */
    private boolean visible;

    protected BasePage(final String pageName) {
        super(pageName);
        this.refreshOnShow = false;
        this.visible = false;
    }

    protected BasePage(final String pageName, final String title, final ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
        this.refreshOnShow = false;
        this.visible = false;
    }

    protected GridLayoutBuilder getLayoutBuilder() {
        return LayoutBuilder.fillDefaults().margins(10, 10).spacing(5, 5);
    }

    /**
     * Final, so every page gets the same outer composite and subclasses add widgets only through
     * createContent.
     */
    public final void createControl(final Composite parent) {
        final Composite composite = new Composite(parent, 0);
        composite.setLayout(this.getLayoutBuilder().create());
        this.createContent(composite);
        this.setControl(composite);
    }

    protected abstract void createContent(final Composite p0);

    public String getValidationError() {
        return null;
    }

    public boolean validatePage() {
        final String errorMessage = this.getValidationError();
        if (!Strings.isNullOrEmpty(errorMessage)) {
            MessageDialogs.openError(this.getShell(), "Error", errorMessage);
            return false;
        }
        return true;
    }

    public boolean canGoBack() {
        return true;
    }

    public boolean canHelp() {
        return true;
    }

    public boolean confirmCancel() {
        // The question is asked only when hasUnsavedChanges reports changes; otherwise cancel goes
        // ahead without a prompt.
        return !this.hasUnsavedChanges() || MessageDialogs.openQuestion(this.getShell(), this.getTitle(), "Are you sure you want to close this wizard?");
    }

    public void refresh() {
    }

    protected boolean hasUnsavedChanges() {
        return false;
    }

    @Override
    public void setVisible(final boolean visible) {
        // refresh runs before the control is shown, so the page appears with current content.
        if (visible && this.refreshOnShow) {
            this.refresh();
        }
        super.setVisible(visible);
        this.visible = visible;
    }

    public boolean isVisible() {
        return this.visible;
    }

    void setRefreshOnShow(final boolean refreshOnShow) {
        this.refreshOnShow = refreshOnShow;
    }
}
