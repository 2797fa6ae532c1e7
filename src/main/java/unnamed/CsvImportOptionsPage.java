/*
 * CSV import options page built on JsonFormatPage with the CSV page's type registry and the
 * wizard's import settings; it sits between the wizard's mappingPage and previewPage.
 */
package unnamed;

import org.eclipse.jface.wizard.IWizardPage;

public class CsvImportOptionsPage extends JsonFormatPage {

    final ImportWizard context;

    public CsvImportOptionsPage(final ImportWizard context) {
        super(context.csvPage.getTypeRegistry(), "CSV Options", context.importSettings);
        this.context = context;
    }

    @Override
    public IWizardPage getNextPage() {
        return context.previewPage;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return context.mappingPage;
    }
}
