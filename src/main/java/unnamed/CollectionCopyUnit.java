/*
 * Import task for copying an existing collection (source) into the given database and collection
 * name, reusing the settings of another ImportSettingsUnit. getPath returns the source, so callers
 * asking for the task's path get where the data comes from, not where it goes.
 */
package unnamed;

public class CollectionCopyUnit extends ImportSettingsUnit implements ImportTask, TargetCollection {

    private final String database;
    private final String collectionName;
    private final CollectionTarget source;
    final ImportWizard context;

    public CollectionCopyUnit(final ImportWizard context, final ImportSettingsUnit orig, final String database, final String collectionName, final CollectionTarget source) {
        super(orig.settings);
        this.context = context;
        this.database = database;
        this.collectionName = collectionName;
        this.source = source;
    }

    @Override
    public String getDatabase() {
        return database;
    }

    @Override
    public String getCollectionName() {
        return collectionName;
    }

    public CollectionTarget getSource() {
        return source;
    }

    @Override
    public void describe(StringBuilder sb) {
        // For source S, database "shop" and name "orders" this appends "From
        // Collection:\n\tS\n\nInto Collection:\n\tshop.orders\n\n".
        sb.append("From Collection:\n\t").append(source.toString()).append("\n\nInto Collection:\n\t").append(database).append(".").append(collectionName).append("\n\n");
    }

    @Override
    public ExportTarget getPath() {
        return getSource();
    }


}
