/*
 * Wizard page for mongodump exports: it picks archive or folder output and toggles the extra
 * options kept in the wizard's optionsMap. Each option creates its own button and gets a
 * FormatSelectionListener, and both that listener and refresh re-enable every option. validatePage
 * collects the selected options into a MongodumpArguments built with the wizard's capabilities
 * before base validation runs, so getSelectedOptions returns null until then. Validation rejects
 * an archive when the capabilities lack --archive or the wizard's singleTarget flag is not set.
 */
package unnamed;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

////////////////////////////////////////////////////////////////////////////
//
// Export Wizard page / mongodump Options
//
////////////////////////////////////////////////////////////////////////////

public class MongodumpOptionsPage extends ChoiceListPage {

    final ExportWizard wizard;
    protected MongodumpArguments selectedOptions;

    protected MongodumpOptionsPage(ExportWizard wizard) {

        super("mongodump Options", wizard.bsonFormats, 70, 11);

        this.wizard = wizard;
    }

    protected Stream<ExportOption> streamFormats() {
        return this.wizard.optionsMap.values().stream();
    }

    @Override
    protected void createContent(Composite composite) {
        super.createContent(composite);

        new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(LayoutDataBuilder.defaults().grab(true, false).create());

        Composite optionsComposite = new Composite(composite, SWT.NONE);
        optionsComposite.setLayout(getLayoutBuilder().create());

        streamFormats().forEach(option -> option.createButton(optionsComposite));
        streamFormats().forEach(option -> option.addSelectionListener(new FormatSelectionListener(this)));

        // As on the format page, BSON formats listed in wizard.formats are disabled.
        this.wizard.bsonFormats.stream().filter(option -> this.wizard.formats.contains(option.getFormat())).map(ChoiceOption::getButton)
                .forEach(button -> button.setEnabled(false));
    }

    protected ExportField getDefaultFormat() {
        return ExportField.BSON_FOLDER;
    }

    /**
     * @see IWizardPage#getNextPage()
     */
    public IWizardPage getNextPage() {

        // Routes on the wizard's selected format rather than on this page's selection. Archive
        // goes to the settings page, folder goes to the query page, and any other format gives no
        // next page.
        switch (this.wizard.getSelectedFormat()) {

            case BSON_ARCHIVE:
                return wizard.settingsPage;

            case BSON_FOLDER:
                return wizard.queryPage;

            default:
                return null;
        }
    }

    /**
     * @see IWizardPage#getPreviousPage()
     */
    public IWizardPage getPreviousPage() {
        return wizard.formatPage;
    }

    @Override
    public void refresh() {

        streamFormats().forEach(option -> option.setEnabled(true));

        super.refresh();
    }

    public MongodumpArguments getSelectedOptions() {
        return selectedOptions;
    }

    private MongodumpArguments collectSelectedOptions() {
        // Only selected options are converted, and they are collected into a MongodumpArguments
        // created with the wizard's capabilities.
        return this.wizard.optionsMap.values().stream().filter(ExportOption::getSelected).map(ExportOption::toArgument)
                .collect(Collectors.toCollection(() -> new MongodumpArguments(this.wizard.capabilities)));
    }

    @Override
    public boolean validatePage() {

        this.selectedOptions = collectSelectedOptions();

        return super.validatePage();
    }

    @Override
    public String getValidationError() {

        // The archive checks run before base validation, so their messages take precedence over
        // any base error.
        if (getSelectedValue() == ExportField.BSON_ARCHIVE) {
            if (!this.wizard.capabilities.supportsOption("--archive")) {
                Logger.debug("archive option not supported: {0}", new Object[]{this.wizard.capabilities.getSupportedOptions()});
                return "The current version of 'mongodump' does not support an archive export.";
            } else if (!this.wizard.singleTarget) {
                return "'mongodump' only supports creating archives of either: full server, " + "single full database or single collection/view.";
            }
        }

        return super.getValidationError();
    }

    @Override
    protected Object getDefaultValue() {
        return getDefaultFormat();
    }
}
