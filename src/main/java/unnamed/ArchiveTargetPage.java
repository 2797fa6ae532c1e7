/*
 * Wizard page that picks the single file an archive export writes to, and keeps the wizard's
 * "--gzip" option in step with the chosen name. Browsing opens a save dialog whose default name
 * and filters follow whether "--gzip" is currently selected. Once the base page accepts the path,
 * validation stores the location in the wizard's outputOptions and then sets "--gzip" from the
 * file's ending. Navigation is fixed: back to the wizard's jsonPage, forward to its finishPage.
 */
package unnamed;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

public class ArchiveTargetPage extends FileSelectionPage {

    final ExportWizard wizard;

    protected ArchiveTargetPage(final ExportWizard wizard) {
        super("Export Target Archive File (mongodump --archive)");
        this.wizard = wizard;
    }

    @Override
    protected String browseForPath() {
        try {
            final FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
            dialog.setText("Select archive target file");
            dialog.setOverwrite(true);

            // Both checks are needed: the option map may lack "--gzip", and the cast expects its
            // value to be a MongodumpOption.
            final boolean useGzip = wizard.optionsMap.containsKey("--gzip") && ((MongodumpOption) wizard.optionsMap.get("--gzip")).getSelected();
            if (useGzip) {
                dialog.setFilterExtensions(new String[]{"*.agz", "*"});
                dialog.setFilterNames(new String[]{"GZipped Archive File (*.agz)", "All Files (*.*)"});
                dialog.setFileName(wizard.serverConnection.getConnectionName() + ".agz");
            } else {
                dialog.setFilterExtensions(new String[]{"*.archive", "*"});
                dialog.setFilterNames(new String[]{"Archive File (*.archive)", "All Files (*.*)"});
                dialog.setFileName(wizard.serverConnection.getConnectionName()+".archive");
            }

            // Returns the chosen path, or whatever open() yields when the user cancels; any
            // failure shows an error dialog, is logged and falls through to null.
            return dialog.open();

        } catch (final Throwable e) {
            MessageDialog.openError(getShell(), "Execution Error", "Could not execute the operation. Please try again.");
            org.pmw.tinylog.Logger.error(e,"Could not execute the operation. Please try again.");
        }
        return null;
    }

    @Override
    protected String getHintText() {
        return "Select the file to export the selected collections (--archive)";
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
        return wizard.jsonPage;
    }

    @Override
    public boolean validatePage() {
        final boolean result = super.validatePage();
        if(result) {
            wizard.outputOptions = getLocation();
            // "--gzip" is touched only when it is present and supported; otherwise gzopt is null
            // and the option map is left as it is.
            final MongodumpOption gzopt = (wizard.optionsMap.containsKey("--gzip") && ((MongodumpOption) wizard.optionsMap.get("--gzip")).isSupported())
                    ?(MongodumpOption) wizard.optionsMap.get("--gzip"):null;
            if(gzopt != null) {
                // A plain suffix test on the location's text: "dump.agz" selects gzip, while
                // "dump.archive" or "dump.gz.bak" clears it, which can override the choice that
                // was in effect when browsing.
                gzopt.setSelected(wizard.outputOptions.toString().endsWith("gz"));
            }
        }
        return result;
    }
}
