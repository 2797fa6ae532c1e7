package unnamed;

import java.util.List;

/**
 * What the import wizard yields: the import of one kind of source, its collections (files,
 * dump collections or the source collection) and a description for the summary page.
 */
public interface ImportTask {

    /**
     * The kind of source; a single mongorestore run is a dump folder's.
     */
    default ExportField getFormat() {
        return ExportField.BSON_FOLDER;
    }

    /**
     * The sources imported; by default the task's single one.
     */
    default List getCollections() {
        return getPath() == null ? java.util.Collections.emptyList() : java.util.Collections.singletonList(getPath());
    }

    void describe(StringBuilder sb);

    /**
     * The file, folder or collection read, where the task has a single one.
     */
    default ExportTarget getPath() {
        return null;
    }
}
