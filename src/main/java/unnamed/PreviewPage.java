/*
 * Wizard page that builds a read-only text preview of the import set up on the earlier pages each
 * time it is shown. refresh asks the wizard for an importer. For a collection copy it prints the
 * source and target and the first five documents in shell JSON. Otherwise it prints each entry's
 * path and target namespace, followed by the first twenty lines of a file source or of the
 * clipboard text. Back goes to the page of the chosen import type, and Next always goes to the
 * completion page.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import com.mongodb.DBCursor;
import com.mongodb.DBObject;

/**
 * Shows the start of what is imported: the first lines of each JSON or CSV source, or the first
 * documents of the source collection, with their target.
 */
public class PreviewPage extends BasePage {

    static final int PREVIEW_LINES = 20;
    static final int PREVIEW_DOCUMENTS = 5;

    final ImportWizard state;
    private Text text;

    public PreviewPage(ImportWizard state) {
        super("Preview", "Import Preview", null);
        this.state = state;
        setDescription("The start of the data to import.");
    }

    @Override
    protected void createContent(Composite composite) {
        text = new Text(composite, SWT.MULTI | SWT.BORDER | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        text.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).hint(500, 300).create());
        setPageComplete(true);
    }

    @Override
    public void setVisible(boolean visible) {
        // Refreshing before the page becomes visible makes the preview follow the latest choices
        // made on the earlier pages.
        if (visible) {
            refresh();
        }
        super.setVisible(visible);
    }

    @Override
    public void refresh() {
        // refresh may run before createContent has made the text or after the text is disposed;
        // then there is nothing to fill.
        if (text == null || text.isDisposed()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        try {
            // A new importer is made from the wizard's current state on every call, so a bad
            // setting shows up here as the preview's message.
            ImportTask task = state.createImporter();
            if (task instanceof CollectionCopyUnit) {
                CollectionTarget source = ((CollectionCopyUnit) task).getSource();
                sb.append(source).append(" -> ").append(((CollectionCopyUnit) task).getDatabase()).append(".")
                        .append(((CollectionCopyUnit) task).getCollectionName()).append("\n\n");
                // try-with-resources closes the cursor after at most five documents have been
                // read.
                try (DBCursor cursor = source.getConnection().getClient().getDB(source.getDatabase())
                        .getCollection(source.getCollection()).find().limit(PREVIEW_DOCUMENTS)) {
                    for (DBObject document : cursor) {
                        sb.append(ExportRunner.toJson(document, ExportField.JSON_MONGO_SHELL)).append("\n");
                    }
                }
            } else {
                for (Object o : task.getCollections()) {
                    NamespaceEntry entry = (NamespaceEntry) o;
                    sb.append(entry.getPath()).append(" -> ").append(entry.getDatabaseName()).append(".").append(entry.getCollectionName())
                            .append("\n");
                    if (entry.getPath() instanceof FileBsonSource) {
                        appendLines(sb, (FileBsonSource) entry.getPath());
                    } else if (entry instanceof ImportEntry && ((ImportEntry) entry).isClipboard()) {
                        String[] lines = ImportRunner.clipboardText().split("\n", PREVIEW_LINES + 1);
                        for (int i = 0; i < Math.min(PREVIEW_LINES, lines.length); i++) {
                            sb.append(lines[i]).append("\n");
                        }
                    }
                    sb.append("\n");
                }
            }
        } catch (RuntimeException | IOException e) {
            // This can also happen partway through; the message then follows the text already
            // appended.
            sb.append("No preview: ").append(e.getMessage());
        }
        text.setText(sb.toString());
    }

    private static void appendLines(StringBuilder sb, FileBsonSource file) throws IOException {
        try (BufferedReader reader = Files.newBufferedReader(file.getPath(), StandardCharsets.UTF_8)) {
            String line;
            // The counter is tested before readLine, so at most 20 lines are read and the rest of
            // a large file is never touched.
            for (int i = 0; i < PREVIEW_LINES && (line = reader.readLine()) != null; i++) {
                sb.append(line).append("\n");
            }
        }
    }

    @Override
    public IWizardPage getPreviousPage() {
        // Every import type other than CSV and COLLECTION goes back to the JSON page.
        switch (state.importType) {
            case CSV:
                return state.duplicatePage;
            case COLLECTION:
                return state.copyCollectionPage;
            default:
                return state.jsonPage;
        }
    }

    @Override
    public IWizardPage getNextPage() {
        return state.completionPage;
    }
}
