/*
 * Export options page wired into the export wizard between formatPage, going back, and sqlPage,
 * going forward; its options come from ExportOptionsPage.
 */
package unnamed;

import org.eclipse.jface.wizard.IWizardPage;

public class ExportSelectionPage extends ExportOptionsPage {

    final ExportWizard wizard;

    public ExportSelectionPage(final ExportWizard context) {
        super();
        wizard = context;
    }

    @Override
    public IWizardPage getNextPage() {
       return wizard.sqlPage;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return wizard.formatPage;
    }
}
