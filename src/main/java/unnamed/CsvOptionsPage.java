/*
 * CSV parse options page using the CSV page's type registry; it leads back to the wizard's csvPage
 * and forward to its duplicatePage.
 */
package unnamed;

import org.eclipse.jface.wizard.IWizardPage;

public class CsvOptionsPage extends CsvParseOptionsPage {

    final ImportWizard context;

    public CsvOptionsPage(final ImportWizard context) {
        super(context.csvPage.getTypeRegistry(), "CSV Options");
        this.context = context;
    }

    @Override
    public IWizardPage getNextPage() {
        return context.duplicatePage;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return context.csvPage;
    }
}
