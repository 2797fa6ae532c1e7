/*
 * Wizard page choosing where SQL output goes: to the clipboard, or to a .sql file picked in a save
 * dialog. It is reached from the wizard's destination page and leads to the finish page. For a
 * single exported collection the suggested name is database.collection.sql, otherwise just '.sql'.
 * After a valid check, validatePage copies the location into wizard.outputOptions.
 */
package unnamed;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.pmw.tinylog.Logger;

////////////////////////////////////////////////////////////////////////////
//
// Export Wizard Page / SQL File Page
//
////////////////////////////////////////////////////////////////////////////

public class SqlTargetFilePage extends ModalChoicePage {

    final ExportWizard wizard;
    private final String exportFileName;

    protected SqlTargetFilePage(ExportWizard wizard) {

        super("Export Target SQL File", wizard.scopeType.singleCollection);

        this.wizard = wizard;

        // Names the file after the pair's first and second parts only when exactly one collection
        // is exported.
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
            dialog.setText("Select SQL target file");
            // Overwriting an existing file is confirmed by the dialog itself.
            dialog.setOverwrite(true);
            dialog.setFilterExtensions(new String[]{"*.sql", "*"});
            dialog.setFilterNames(new String[]{"SQL File (*.sql)", "All Files (*.*)"});

            dialog.setFileName(exportFileName + ".sql");

            return dialog.open();

        } catch (Throwable f) {

            // Any failure while opening the dialog is reported and logged, and null is returned,
            // as for a cancelled dialog.
            MessageDialog.openError(getShell(), "Execution Error", "Could not execute the operation. Please try again.");
            Logger.error(f, "Could not execute the operation. Please try again.");
        }
        return null;
    }

    @Override
    protected String getSecondLabelText() {
        // An empty name, meaning zero collections or several, falls back to the generic label.
        if (exportFileName.isEmpty()) {
            return "Select the export target file";
        } else {
            return "Select the target file for exporting '" + exportFileName + "'";
        }
    }

    @Override
    protected String getFirstLabelText() {
        return "To Clipboard";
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
        return wizard.destinationPage;

    }

    @Override
    public boolean validatePage() {

        boolean valid = super.validatePage();

        // Only a valid path replaces wizard.outputOptions.
        if (valid)
            wizard.outputOptions = getLocation();

        return valid;
    }
}
