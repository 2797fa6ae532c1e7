/*
 * Wizard page for choosing the JSON flavour and two layout flags: commas between documents, and
 * wrapping the documents in an array. Its default format is whatever the format page currently has
 * selected, and formats in wizard.formats are disabled. validatePage builds a new
 * JsonExportOptions from the selection and the checkboxes before base validation runs. Until that
 * has happened once, getJsonOptions returns null.
 */
package unnamed;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

///////////////////////////////////////////////////////////////////////////
//
// Export Wizard / JSON options Page
//
////////////////////////////////////////////////////////////////////////////

public class JsonOptionsPage extends ChoiceListPage {

    final ExportWizard wizard;
    protected Button commaButton = null;
    protected Button arrayButton = null;
    protected JsonExportOptions jsonOptions;

    public JsonOptionsPage(ExportWizard wizard) {
        super("Set JSON export options", wizard.jsonFormats, 70, 8);
        this.wizard = wizard;
    }

    @Override
    protected void createContent(Composite composite) {
        super.createContent(composite);

        // Same rule as on the format page: formats listed in wizard.formats cannot be picked here.
        wizard.jsonFormats.stream().filter(option -> wizard.formats.contains(option.getFormat())).map(ChoiceOption::getButton)
                .forEach(button -> button.setEnabled(false));

        new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(LayoutDataBuilder.defaults().grab(true, false).create());

        Composite optionsComposite = new Composite(composite, SWT.NONE);
        optionsComposite.setLayout(getLayoutBuilder().create());

        commaButton = new Button(optionsComposite, SWT.CHECK);
        commaButton.setText("Export with commas between documents");

        arrayButton = new Button(optionsComposite, SWT.CHECK);
        arrayButton.setText("Export as document array");
    }

    protected ExportField getDefaultFormat() {
        return (ExportField) wizard.formatPage.getSelectedValue();
    }

    /**
     * @see IWizardPage#getNextPage()
     */
    public IWizardPage getNextPage() {
        // Single-collection scopes continue to the BSON page, and all other scopes go to the query
        // page.
        if (wizard.getSelectedScope().singleCollection) {
            return wizard.bsonPage;
        } else {
            return wizard.queryPage;
        }
    }

    /**
     * @see IWizardPage#getPreviousPage()
     */
    public IWizardPage getPreviousPage() {
        return wizard.formatPage;
    }

    public JsonExportOptions getJsonOptions() {
        return jsonOptions;
    }

    @Override
    public boolean validatePage() {

        // Rebuilt on every validation so the options follow the latest selection.
        jsonOptions = new JsonExportOptions((ExportField) getSelectedValue());

        // A disabled checkbox counts as unchecked even if it is ticked.
        jsonOptions.commaSeparated = commaButton.getEnabled() && commaButton.getSelection();
        jsonOptions.arrayWrapped = arrayButton.getEnabled() && arrayButton.getSelection();

        return super.validatePage();
    }

    @Override
    protected Object getDefaultValue() {
        return getDefaultFormat();
    }
}
