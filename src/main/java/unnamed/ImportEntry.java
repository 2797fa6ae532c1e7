/*
 * One source to import, tied to a database and collection through NamespaceEntry. A file entry
 * wraps its path in a FileBsonSource and may be validated first. Any other source is passed as it
 * is, with an explicit id-conflict policy.
 */
package unnamed;

import java.nio.file.Path;

/**
 * A JSON or CSV source (a file or the clipboard) imported into one collection, with whether the
 * file is validated before the import and how documents with an existing _id are handled.
 */
public class ImportEntry extends NamespaceEntry {

    private boolean validate;
    private final IdConflictPolicy policy;

    public ImportEntry(String database, String collection, Path file, boolean validate) {
        super(database, collection, FileBsonSource.forPath(file));
        this.validate = validate;
        // A file entry always overwrites documents whose _id already exists.
        this.policy = IdConflictPolicy.OVERWRITE_EXISTING;
    }

    public ImportEntry(String database, String collection, ExportTarget source, IdConflictPolicy policy) {
        super(database, collection, source);
        // Other sources start without validation; only setValidateJson can turn it on.
        this.validate = false;
        this.policy = policy;
    }

    public boolean isValidate() {
        return validate;
    }

    public void setValidateJson(boolean validate) {
        this.validate = validate;
    }

    public IdConflictPolicy getPolicy() {
        return policy;
    }

    public boolean isClipboard() {
        // ImportRunner checks this before treating the source as a FileBsonSource, and reads
        // clipboard text instead.
        return getPath() instanceof ClipboardTarget;
    }
}
