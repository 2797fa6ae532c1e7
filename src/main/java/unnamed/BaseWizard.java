/*
 * Wizard base that expects BasePage pages and opens itself in a PersistentWizardDialog, which
 * takes its button labels from the getters here. A page of another type is still added, but a
 * warning is logged with an exception that carries the caller's stack.
 */
package unnamed;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

public abstract class BaseWizard extends Wizard
{
    @Override
    public final void addPage(final IWizardPage iWizardPage) {
        // The exception is only logged and never thrown, so a page of the wrong type does not stop
        // the wizard.
        if (!(iWizardPage instanceof BasePage)) {
            Logger.warn(new IllegalArgumentException("page should of type " + BasePage.class.getSimpleName()));
        }
        super.addPage(iWizardPage);
    }

    public void addTypedPage(final BasePage page) {
        super.addPage(page);
    }

    public PersistentWizardDialog createDialog(final Shell shell) {
        // Passing true makes the dialog remember its size and location under a key built from this
        // wizard's canonical class name.
        return new PersistentWizardDialog(shell, this, true);
    }

    public int openDialog(final Shell shell) {
        return this.createDialog(shell).open();
    }

    /**
     * PersistentWizardDialog.createButtonsForButtonBar reads these getters, so overriding one
     * renames that button.
     */
    protected String getFinishLabel() {
        return IDialogConstants.FINISH_LABEL;
    }

    protected String getNextLabel() {
        return IDialogConstants.NEXT_LABEL;
    }

    protected String getBackLabel() {
        return IDialogConstants.BACK_LABEL;
    }

    protected String getCancelLabel() {
        return IDialogConstants.CANCEL_LABEL;
    }

    protected String getHelpLabel() {
        return IDialogConstants.HELP_LABEL;
    }
}
