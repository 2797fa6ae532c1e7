/*
 * Final export page that assembles a read-only text summary each time its content is requested.
 * The text lists the source connection unless the content is static, what the selected scope
 * exports, the description of a newly created export output, and the save description of the
 * output options. For dump formats with password login it adds a warning about the password
 * option. The page has no next page, counts as complete only while shown, and its back target
 * depends on the selected format.
 */
package unnamed;

import org.eclipse.jface.wizard.IWizardPage;

public class ExportSummaryPage extends ReadOnlyTextPage {

    final ExportWizard wizard;

    protected ExportSummaryPage(final ExportWizard wizard) {
        super("", "Export Summary", null);
        this.wizard = wizard;
    }

    @Override
    protected String getContentText() {

        final StringBuilder sb = new StringBuilder();

        // Static content has no connection to describe, so the source line is left out.
        if (!wizard.staticContent && wizard.serverConnection != null) {
            sb.append("From connection:\n\t");
            sb.append(wizard.serverConnection.getConnectionInfo().toDisplayString(false, true));
            sb.append("\n\n");
        }

        switch (wizard.getSelectedScope()) {
            case DATABASES:
                sb.append("Export databases:");
                wizard.databaseNames.forEach((dbName) -> {
                    sb.append("\n\t");
                    sb.append(dbName);
                });
                break;
            case COLLECTIONS_FROM_DIFFERENT_DATABASES:
            case MULTIPLE_COLLECTIONS_FROM_ONE_DATABASE:
                sb.append("Export collections/views:");
                // Each pair prints on its own tabbed line as "db.collection", for example
                // "\n\tshop.orders".
                wizard.collectionPairs.forEach((p) -> {
                    sb.append("\n\t");
                    sb.append(p.getFirst());
                    sb.append(".");
                    sb.append(p.getSecond());
                });
                break;
            case SINGLE_COLLECTION:
                if (wizard.staticContent) {
                    sb.append("Export static documents");
                } else {
                    sb.append("Export collection/views:\n\t");
                    // The single-collection branches read the first pair, so they need at least
                    // one collection pair whenever the content is not static.
                    sb.append(wizard.collectionPairs.get(0).getFirst());
                    sb.append(".");
                    sb.append(wizard.collectionPairs.get(0).getSecond());
                }
                break;
            case SELECTED_DOCUMENTS:
                if (wizard.staticContent) {
                    sb.append("Export selection");
                } else {
                    sb.append("Export selected documents from collection/view:\n\t");
                    sb.append(wizard.collectionPairs.get(0).getFirst());
                    sb.append(".");
                    sb.append(wizard.collectionPairs.get(0).getSecond());
                }
                break;
            case CURRENT_QUERY_RESULT:
                if (wizard.staticContent) {
                    sb.append("Export static documents");
                } else {
                    sb.append("Export documents of current query from collection/view:\n\t");
                    sb.append(wizard.collectionPairs.get(0).getFirst());
                    sb.append(".");
                    sb.append(wizard.collectionPairs.get(0).getSecond());
                }
                break;
            case SERVER:
                sb.append("Export:\n\teverything");
                break;
        }
        sb.append("\n\n");

        // A new export output is built on every call, so the summary reflects the wizard's current
        // choices.
        final ExportOutput t = wizard.createExportOutput();
        t.describe(sb);
        sb.append("\n");

        wizard.getOutputOptions().appendSaveDescription(sb);

        // The warning is added only when all of these hold: a connection exists, its
        // authentication mode is not NONE, the user name is non-empty, and a password is stored.
        if (t.getFormat().mongodump) {
            if (wizard.serverConnection != null && !wizard.serverConnection.getConnectionInfo().getAuthenticationMode().equals(AuthMechanism.NONE)
                    && !wizard.serverConnection.getConnectionInfo().getUserName().isEmpty()
                    && wizard.serverConnection.getConnectionInfo().hasPassword()) {
                sb.append("\nThe --password option is required thus making the password visible in the 'Task Manager'\n");
            }
        }

        return sb.toString();
    }

    @Override
    public boolean isPageComplete() {
        // Requiring isCurrentPage keeps the page incomplete until the user has actually reached
        // it.
        return super.isPageComplete() && isCurrentPage();
    }

    @Override
    public IWizardPage getNextPage() {
        return null;
    }

    @Override
    public IWizardPage getPreviousPage() {
        final ExportField format = wizard.getSelectedFormat();
        switch (format) {
            case SQL:
                return wizard.progressPage;
            case CSV:
                return wizard.mongodumpPage;
            case BSON_FOLDER:
                return wizard.queryPage;
            case BSON_ARCHIVE:
                return wizard.settingsPage;
            case COLLECTION:
                return wizard.collectionPage;
            default:
                // For the remaining formats, scopes that disallow the clipboard go back to
                // queryPage and all others go back to bsonPage.
                if (!wizard.getSelectedScope().clipboardAllowed) return wizard.queryPage;
                return wizard.bsonPage;
        }
    }
}
