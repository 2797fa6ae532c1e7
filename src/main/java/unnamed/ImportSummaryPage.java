/*
 * Final import page that builds its read-only text from the target connection and the description
 * of a newly created importer. For the two BSON import types it adds a password warning when the
 * connection uses password login. It has no next page and is complete only while shown.
 */
package unnamed;

import org.eclipse.jface.wizard.IWizardPage;

public class ImportSummaryPage extends ReadOnlyTextPage {

    final ImportWizard context;

    protected ImportSummaryPage(final ImportWizard context) {
        super("", "Import Summary", null);
        this.context = context;
    }

    @Override
    protected String getContentText() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Importing to server:\n\t").
                append(context.connection.getConnectionInfo().toDisplayString(false, true)).append("\n\n");
        context.createImporter().describe(sb);

        switch (context.importType) {
            case BSON_FOLDER:
            case BSON_ARCHIVE:
                // All three conditions must hold: the authentication mode is not NONE, the user
                // name is non-empty, and a password is stored.
                if (!context.connection.getConnectionInfo().getAuthenticationMode().equals(AuthMechanism.NONE)
                        && !context.connection.getConnectionInfo().getUserName().isEmpty()
                        && context.connection.getConnectionInfo().hasPassword()) {
                    sb.append("\n\nThe --password option is required thus making the password visible in the 'Task Manager'");
                }
                break;
            default:
        }
        return sb.toString();
    }

    @Override
    public boolean isPageComplete() {
        return super.isPageComplete() && isCurrentPage();
    }

    @Override
    public IWizardPage getNextPage() {
        return null;
    }

    @Override
    public IWizardPage getPreviousPage() {
        // BSON folder and archive imports go back to extraOptionsPage; every other import type
        // goes back to previewPage.
        switch (context.importType) {
            case BSON_FOLDER:
            case BSON_ARCHIVE:
                return context.extraOptionsPage;
            default:
                return context.previewPage;
        }
    }
}
