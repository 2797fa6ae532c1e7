/*
 * Export output that carries only an IdConflictPolicy. Its format is always
 * ExportField.COLLECTION, and it describes itself as a Mode line holding the policy's description.
 */
package unnamed;

/**
 * How documents are written into an existing collection: what happens to a document whose _id is
 * already there. It is the setting of an export to another collection and of an import from one.
 */
public class ImportSettingsUnit implements ExportOutput {

    final IdConflictPolicy settings;

    public ImportSettingsUnit(IdConflictPolicy settings) {
        this.settings = settings;
    }

    public IdConflictPolicy getPolicy() {
        return settings;
    }

    @Override
    public ExportField getFormat() {
        return ExportField.COLLECTION;
    }

    @Override
    public void describe(StringBuilder sb) {
        // Appends "Mode:", then the policy's description on a tab-indented line.
        sb.append("Mode:\n\t").append(settings.getDescription()).append("\n");
    }
}
