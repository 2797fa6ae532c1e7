/*
 * Wizard page for SQL table settings, reached from the format page and followed by the wizard's
 * sqlPage.
 */
package unnamed;

import org.eclipse.jface.wizard.IWizardPage;

////////////////////////////////////////////////////////////////////////////
//
// Export Wizard Page / SQL Table Settings Page
//
////////////////////////////////////////////////////////////////////////////

public class SqlTablePage extends ExportDialogContext {

    final ExportWizard wizard;

    public SqlTablePage(ExportWizard wizard) {

        super();

        this.wizard = wizard;

        ExportSettings settings = getSettings();

        // With exactly one collection, the table name defaults to that pair's second part, as in
        // items for shop.items. Otherwise the settings keep their own default.
        if (wizard.collectionPairs.size() == 1) {
            settings.tableName = wizard.collectionPairs.get(0).getSecond();
        }

    }

    /**
     * @see IWizardPage#getNextPage()
     */
    @Override
    public IWizardPage getNextPage() {
        return wizard.sqlPage;
    }

    /**
     * @see IWizardPage#getPreviousPage()
     */
    @Override
    public IWizardPage getPreviousPage() {
        return wizard.formatPage;
    }

}
