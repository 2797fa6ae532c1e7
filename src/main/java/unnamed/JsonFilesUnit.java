/*
 * JSON import task whose sources are the JSON page's selected entries, read once at construction.
 * The same list serves as its collections, and each entry describes itself under a "JSON files:"
 * heading.
 */
package unnamed;

import java.util.List;
import java.util.function.Consumer;

public class JsonFilesUnit implements ImportTask {

    private final List jsonFiles;
    final ImportWizard context;

    public JsonFilesUnit(final ImportWizard context) {
        this.context = context;
        this.jsonFiles = context.jsonPage.getSelectedSources();
    }

    @Override
    public final ExportField getFormat() {
        return ExportField.JSON_MONGO_SHELL;
    }

    public List getJsonFiles() {
        return this.jsonFiles;
    }

    @Override
    public List getCollections() {
        return getJsonFiles();
    }

    @Override
    public void describe(final StringBuilder sb) {
        sb.append("JSON files:\n");
        // The cast treats each raw list element as an ImportEntry; an element of another type
        // fails here with ClassCastException.
        getJsonFiles().forEach((Consumer<ImportEntry>) (jsonFile) -> jsonFile.describe(sb));
    }
}
