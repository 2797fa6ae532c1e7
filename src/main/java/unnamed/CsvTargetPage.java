/*
 * Export page that chooses between copying CSV output to the clipboard and writing it to a file,
 * with the clipboard choice offered only when the wizard's scope allows it. A default file base
 * name is fixed at construction from the collection pairs. On successful validation the chosen
 * location is stored in the wizard's outputOptions for later steps. It goes back to sqlPage and
 * forward to finishPage.
 */
package unnamed;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

public class CsvTargetPage extends ModalChoicePage {

    final ExportWizard wizard;
    private final String fileName;

    protected CsvTargetPage(final ExportWizard wizard) {
        super("Export Target CSV", wizard.scopeType.clipboardAllowed);
        this.wizard = wizard;
        // With exactly one pair the base name is "db.collection", so "shop"/"orders" gives
        // "shop.orders" and a suggested "shop.orders.csv"; with zero or several pairs it is
        // "documents".
        if(wizard.collectionPairs.size() == 1) this.fileName = wizard.collectionPairs.get(0).getFirst()+"."+wizard.collectionPairs.get(0).getSecond();
        else this.fileName = "documents";
    }

    @Override
    protected String browseForPath() {
        try {
            final FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
            dialog.setText("Select CSV target file");
            dialog.setOverwrite(true);
            dialog.setFilterExtensions(new String[]{"*.csv", "*"});
            dialog.setFilterNames(new String[]{"CSV File (*.csv)", "All Files (*.*)"});
            dialog.setFileName(fileName+".csv");
            // Returns the picked path or whatever open() yields on cancel; errors show a dialog,
            // are logged, and give null.
            return dialog.open();

        } catch (final Throwable e) {
            MessageDialog.openError(getShell(), "Execution Error", "Could not execute the operation. Please try again.");
            org.pmw.tinylog.Logger.error(e,"Could not execute the operation. Please try again.");
        }

        return null;
    }

    @Override
    protected String getFirstLabelText() {
        return "To Clipboard";
    }

    @Override
    protected String getSecondLabelText() {
        if(fileName.isEmpty()) return "Select the export target file";
        return "Select the target file for exporting '" + fileName + "'";
    }

    @Override
    protected String validatePath(final String path) {
        return checkPath(path, true, false);
    }

    @Override
    public IWizardPage getNextPage() {
        return wizard.finishPage;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return wizard.sqlPage;
    }

    @Override
    public boolean validatePage() {
        final boolean result = super.validatePage();

        // Only a valid page writes outputOptions, so an invalid entry leaves the previous value in
        // place.
        if(result) wizard.outputOptions = getLocation();

        return result;
    }
}
