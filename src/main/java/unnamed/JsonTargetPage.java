/*
 * Wizard page choosing where JSON output goes: to the clipboard, or to a file picked in a save
 * dialog. When exactly one collection is exported, the suggested file name is built from that
 * pair's first and second parts, as in shop.items.json. A successful validatePage stores the
 * chosen location in wizard.outputOptions.
 */
package unnamed;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.pmw.tinylog.Logger;

////////////////////////////////////////////////////////////////////////////
//
// Export / JSON Target Page
//
////////////////////////////////////////////////////////////////////////////

public class JsonTargetPage extends ModalChoicePage {

    final ExportWizard wizard;
    private final String exportFileName;

    protected JsonTargetPage(ExportWizard wizard) {

        super("Export Target JSON", wizard.scopeType.singleCollection);

        this.wizard = wizard;

        // With zero collections or several, the name stays empty, so the dialog suggests just
        // '.json' and the label falls back to the generic text.
        if (wizard.collectionPairs.size() == 1) {
            exportFileName = wizard.collectionPairs.get(0).getFirst() + "." + wizard.collectionPairs.get(0).getSecond();
        } else {
            exportFileName = "";
        }
    }

    @Override
    protected String browseForPath() {

        try {

            FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
            dialog.setText("Select JSON target file");
            // The dialog itself asks for confirmation before an existing file is overwritten.
            dialog.setOverwrite(true);
            dialog.setFilterExtensions(new String[]{"*.json", "*"});
            dialog.setFilterNames(new String[]{"JSON File (*.json)", "All Files (*.*)"});

            dialog.setFileName(exportFileName + ".json");

            return dialog.open();

        } catch (Throwable f) {

            // Any failure while opening the dialog is shown to the user and logged, and the method
            // then returns null, as a cancelled dialog does.
            MessageDialog.openError(getShell(), "Execution Error", "Could not execute the operation. Please try again.");
            Logger.error(f, "Could not execute the operation. Please try again.");

        }

        return null;
    }

    @Override
    protected String getFirstLabelText() {
        return "To Clipboard";
    }

    @Override
    protected String getSecondLabelText() {
        if (exportFileName.isEmpty()) {
            return "Select the export target file";
        } else {
            return "Select the target file for exporting '" + exportFileName + "'";
        }
    }

    @Override
    protected String validatePath(String path) {
        return checkPath(path, true, false);
    }

    /**
     * @see IWizardPage#getNextPage()
     */
    public IWizardPage getNextPage() {
        return wizard.finishPage;
    }

    /**
     * @see IWizardPage#getPreviousPage()
     */
    public IWizardPage getPreviousPage() {
        return wizard.collectionFormatPage;

    }

    @Override
    public boolean validatePage() {

        boolean valid = super.validatePage();

        // Only a valid page updates wizard.outputOptions, so an invalid path leaves the previous
        // choice in place.
        if (valid)
            wizard.outputOptions = getLocation();

        return valid;
    }
}
