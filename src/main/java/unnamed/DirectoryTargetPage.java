/*
 * Export page that picks the folder an export writes into, with a hint and back navigation that
 * depend on the wizard's selected format and scope. Path validation returns an empty string to
 * accept and a message to reject. It can stop to ask the user before accepting a folder that
 * already has content. When the base page accepts, the location is stored in the wizard's
 * outputOptions, and the next page is always finishPage.
 */
package unnamed;

import com.google.common.base.Strings;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.DirectoryDialog;

public class DirectoryTargetPage extends FileSelectionPage {

    final ExportWizard wizard;

    protected DirectoryTargetPage(final ExportWizard wizard) {
        super("Select Export Target Folder");
        this.wizard = wizard;
    }

    @Override
    protected String validatePath(final String path) {

        if (Strings.isNullOrEmpty(path)) {
            return "Please select a directory";
        }

        final Path dir;
        try {
            // Relative input resolves against the process working directory, and normalize drops
            // "." and ".." parts, so "out/../dump" becomes the working directory's "dump".
            dir = Paths.get(new File(path).getAbsolutePath()).normalize();
        } catch (final InvalidPathException e) {
            return "Invalid folder name: " + e.getMessage();
        }

        final File f = dir.toFile();

        // Write permission is checked before existence, so a folder that does not exist yet must
        // pass FileUtils.canWrite before it is accepted below.
        if (!FileUtils.canWrite(f)) {
            return "You don't have write/create permission for '" + dir + "'.";
        }

        // A folder that does not exist yet is accepted without further checks.
        if (!f.exists()) return "";

        if (!f.isDirectory()) return "The selected path is not a directory.";

        final String[] children = f.list();

        // File.list returns null when the path cannot be listed, for example on an I/O error.
        if (children == null) return "The selected path " + dir + " is invalid. Please select another one";

        else if (children.length > 0) {
            final StringBuilder messageBuilder = new StringBuilder();
            messageBuilder.append("The selected directory '");
            messageBuilder.append(dir);
            messageBuilder.append("' is not empty (perhaps from a previous export operation). ");
            messageBuilder.append("Its contents may be overwritten and future restore operations may fail.");
            messageBuilder.append("\n\nAre you sure you want to continue?");

            // Button index 0 is "Yes, Overwrite" and is the default; any other result, including
            // Cancel, rejects the folder.
            final MessageDialog md = new MessageDialog(getShell(), "Select directory", null,
                    messageBuilder.toString(), MessageDialog.QUESTION, new String[]{"Yes, Overwrite", "Cancel"}, 0);
            // The dialog is modal, so each validation of a non-empty folder blocks until the user
            // answers.
            final int response = md.open();

            if (response != 0) return "Selected directory is not empty";
        }
        return "";
    }

    @Override
    public IWizardPage getNextPage() {
        return wizard.finishPage;
    }

    @Override
    public IWizardPage getPreviousPage() {

        final ExportField format = wizard.getSelectedFormat();

        // Dump formats are tested first, so a format flagged as both dump and JSON goes back to
        // jsonPage; formats with neither flag go back to formatPage.
        if (format.mongodump) {
            return wizard.jsonPage;
        } else if (format.json) {
            return wizard.collectionFormatPage;
        }

        return wizard.formatPage;
    }

    @Override
    protected String browseForPath() {
        try {
            final DirectoryDialog dialog = new DirectoryDialog(getShell());
            dialog.setText("Select Output Directory");
            return dialog.open();

        } catch (final Throwable e) {
            MessageDialog.openError(getShell(), "Execution Error", "Could not execute the operation. Please try again.");
            org.pmw.tinylog.Logger.error(e,"Could not execute the operation. Please try again.");
        }

        return null;
    }

    @Override
    protected String getHintText() {
        final ExportField format = wizard.getSelectedFormat();
        switch (format) {
            case BSON_FOLDER:
                return "Select the mongodump export directory";
            default:
                switch (wizard.getSelectedScope()) {
                    case DATABASES:
                        if (wizard.singleTarget) {
                            return "Select directory to export the selected database (directory/collection_name.json)";
                        }
                        return "Select the directory to export selected databases (directory/database_name/collection_name.json)";
                    case COLLECTIONS_FROM_DIFFERENT_DATABASES:
                        return "Select the directory to export selected collections/views (directory/database_name/collection_name.json)";
                    case MULTIPLE_COLLECTIONS_FROM_ONE_DATABASE:
                        return "Select the directory to export selected collections/views (directory/collection_name.json)";
                    case SERVER:
                        return "Select the directory to export the selected server (directory/database_name/collection_name.json)";
                    default:
                        // This fires only with assertions enabled; otherwise an unlisted scope
                        // falls through to the generic hint below.
                        assert false;
                }
                return "Select the export directory";
        }
    }

    @Override
    public boolean validatePage() {
        final boolean result = super.validatePage();
        if (result) {
            wizard.outputOptions = getLocation();
        }
        return result;
    }
}
