/*
 * Wizard page for customizing the mapping of fields to SQL columns; it sits between the wizard's
 * sqlPage and its progress page.
 */
package unnamed;

import org.eclipse.jface.wizard.IWizardPage;

////////////////////////////////////////////////////////////////////////////
//
// Export Wizard Page / Customize Field Mappings to SQL Columns
//
////////////////////////////////////////////////////////////////////////////

public class SqlSchemaPage extends CustomizeSqlMappingPage {

    final ExportWizard wizard;

    public SqlSchemaPage(ExportWizard wizard) {

        // Shares the settings of the SQL table page, so wizard.sqlTablePage must already exist
        // when this page is built.
        super(wizard.sqlTablePage.getSettings());
        this.wizard = wizard;
    }

    /**
     * @see IWizardPage#getNextPage()
     */
    @Override
    public IWizardPage getNextPage() {
        return wizard.progressPage;
    }

    /**
     * @see IWizardPage#getPreviousPage()
     */
    @Override
    public IWizardPage getPreviousPage() {
        return wizard.sqlPage;
    }

}
