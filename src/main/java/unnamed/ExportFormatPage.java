/*
 * Wizard page where the user picks the export format from the wizard's format options. Formats
 * listed in the wizard's formats collection are shown disabled and are also rejected in
 * validation. Validation checks the choice against the scope chosen on the source page. For
 * formats flagged mongodump it also checks the capabilities object, which it fetches lazily from
 * the wizard's supplier. getNextPage routes to the options page for the chosen format, and
 * validatePage prepares field mappings on the wizard's SQL page when CSV or SQL is chosen.
 */
package unnamed;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

////////////////////////////////////////////////////////////////////////////
//
// Export Wizard Page / Format tab
//
////////////////////////////////////////////////////////////////////////////

public class ExportFormatPage extends ChoiceListPage {

    final ExportWizard wizard;

    public ExportFormatPage(ExportWizard wizard) {

        super("Select Export Format", wizard.formatOptions, 70, 10);

        this.wizard = wizard;
    }

    @Override
    protected void createContent(Composite composite) {
        super.createContent(composite);
        // Runs after the base page has built the option buttons; the button of any option whose
        // format is in wizard.formats is disabled.
        wizard.formatOptions.stream().filter(option -> wizard.formats.contains(option.getFormat())).map(ChoiceOption::getButton)
                .forEach(button -> button.setEnabled(false));
    }

    protected ExportField getDefaultFormat() {
        return ExportField.JSON_MONGO_SHELL;
    }

    @Override
    public String getValidationError() {

        String m = super.getValidationError();

        // An error from the base page takes precedence. An empty string counts as no error, and
        // this method also returns an empty string when every check passes.
        if (m != null && !m.isEmpty()) {
            return m;
        }

        ExportMode mode = wizard.getSelectedScope();
        ExportField value = (ExportField) getSelectedValue();

        // Repeats the rule used to disable buttons, so a format in wizard.formats fails validation
        // even if it ends up selected.
        if (wizard.formats.contains(value)) {
            return "The selected export format " + getSelectedValue() + " is not supported in this mode.";
        }

        if (value == ExportField.COLLECTION) {
            // Collection export needs both a collection page and a target collection on the
            // wizard, and then a scope whose singleCollection flag is set.
            if (wizard.collectionPage == null || wizard.targetCollection == null) {
                return "Export to a collection is not supported";
            } else if (!mode.singleCollection) {
                return "Export to a collection is supported only when exporting data from a single collection/view";
            }
        }
        if (value == ExportField.CSV && !mode.singleCollection) {
            return "You can only export a single collection/view to CSV.\n\nPlease select a single collection/view in the connections tree and try again.";
        }
        if (value == ExportField.SQL && !mode.singleCollection) {
            return "You can only export a single collection/view to SQL.\n\nPlease select a single collection/view in the connections tree and try again.";
        }
        // Capabilities are fetched on the first mongodump check and cached on the wizard. A null
        // result blocks every mongodump format.
        if (value.mongodump) {
            if (wizard.capabilities == null) {
                wizard.capabilities = wizard.connectionSupplier.get();
            }
            if (wizard.capabilities == null) {
                return "A valid 'mongodump' executable was not found. Please configure the settings in Edit -> Preferences... window.";
            } else if (wizard.skip > 0 || wizard.limit > 0) {
                return "mongodump does not support skip and/or limit options when exporting specific queries.";
            } else if (mode == ExportMode.SELECTED_DOCUMENTS) {
                return "mongodump does not support exporting arbitrary selections of documents.";
            } else if (mode == ExportMode.CURRENT_QUERY_RESULT) {
                if (!wizard.capabilities.supportsOption("--query")) {
                    return "The current version of 'mongodump' does not support exporting query results.";
                } else if (wizard.overwriteExisting) {
                    return "'mongodump' does not yet support exporting query on a View.";
                }
            }
        }

        return "";
    }

    public IWizardPage getNextPage() {
        // Both BSON formats continue to the JSON options page, and CSV, SQL and collection each
        // have their own page. Every other format goes to the collection format page.
        switch ((ExportField) getSelectedValue()) {
            case BSON_ARCHIVE:
            case BSON_FOLDER:
                return wizard.jsonPage;
            case CSV:
                return wizard.csvPage;
            case SQL:
                return wizard.sqlTablePage;
            case COLLECTION:
                return wizard.collectionPage;
            default:
                return wizard.collectionFormatPage;
        }
    }

    public IWizardPage getPreviousPage() {
        return wizard.sourcePage;
    }

    @Override
    public boolean validatePage() {

        boolean valid = super.validatePage();

        if (valid) {

            // Mappings are prepared only once base validation passes, so the wizard's sqlPage
            // holds mappings for the current CSV or SQL selection.
            if (getSelectedValue() == ExportField.CSV || getSelectedValue() == ExportField.SQL) {
                wizard.sqlPage.prepareMappings();
            }

        }

        return valid;
    }

    @Override
    protected Object getDefaultValue() {
        return getDefaultFormat();
    }
}
