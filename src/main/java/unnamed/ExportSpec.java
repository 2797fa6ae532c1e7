/*
 * Snapshot of one export job covering the whole server, one database or one collection, copied
 * from the wizard's selections when it is constructed. An empty database or collection string
 * means all of that level, which isServer and isEmptyCollection test, while null marks the spec as
 * incomplete. For JSON formats going to a file source, the constructor rewrites the chosen
 * location into a per-collection .json path whose folder layout depends on the scope. The fields
 * are final, so changing the wizard later does not change them.
 */
package unnamed;

import com.google.common.base.Strings;

import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

////////////////////////////////////////////////////////////////////////////
//
// Export / Job Specification
//
////////////////////////////////////////////////////////////////////////////

public class ExportSpec {

    protected final ExportOutput output;
    protected final ExportField format;
    protected final ExportTarget target;
    protected final boolean archive;
    protected final boolean localExcluded;

    protected final String database;
    protected final String collection;

    protected final ExportMode source;

    protected final int skip;
    protected final int limit;
    protected final String queryString;
    final ExportWizard wizard;

    ///////////////////////////////////////////////////////////////////////
    // Constructor
    ///////////////////////////////////////////////////////////////////////

    public ExportSpec(ExportWizard wizard, String database, String collection) {

        this.wizard = wizard;
        this.output = wizard.createExportOutput();

        this.format = wizard.getSelectedFormat();
        this.archive = ExportField.BSON_ARCHIVE.equals(this.format);

        this.source = wizard.getSelectedScope();

        this.skip = wizard.skip;
        this.limit = wizard.limit;

        // The query text is kept only for the current-query scope; every other scope gets an empty
        // string.
        this.queryString = (this.source == ExportMode.CURRENT_QUERY_RESULT) ? wizard.queryText : "";

        this.database = database;
        this.collection = collection;

        // Without capabilities the flag is false. A null option value also counts as false, so
        // local is excluded only when the option is explicitly true.
        Boolean localExcluded = (wizard.capabilities != null) ? (Boolean) wizard.capabilities.getOption("isLocalExcludedFromFullExport",
                Boolean.class) : Boolean.FALSE;
        this.localExcluded = localExcluded != null && localExcluded;

        ExportTarget nativeOptions = wizard.getOutputOptions();

        // JSON exports to a file target write one .json file per collection below the chosen location
        if (nativeOptions instanceof FileBsonSource) {

            switch (format) {
                case JSON_MONGOEXPORT:
                case JSON_MONGO_SHELL:
                case JSON_SIMPLE_MULTILINE:
                    // A JSON format with a null collection leaves the target null.
                    if (collection != null) {
                        switch (this.source) {
                            case COLLECTIONS_FROM_DIFFERENT_DATABASES:
                                // If the location prints as /out, database shop with collection
                                // items gives /out/shop/items.json. The multi-collection case
                                // below drops the database folder and gives /out/items.json.
                                nativeOptions = FileBsonSource.forPath(
                                        Paths.get("" + wizard.getOutputOptions(),
                                                database, collection + ".json"));
                                break;
                            case MULTIPLE_COLLECTIONS_FROM_ONE_DATABASE:
                                nativeOptions = FileBsonSource.forPath(
                                        Paths.get("" + wizard.getOutputOptions(), collection + ".json"));
                                break;
                            case DATABASES:
                                // For the databases scope with a single target, files sit directly
                                // in the location; otherwise each database gets its own folder.
                                if (wizard.singleTarget) {
                                    nativeOptions = FileBsonSource.forPath(
                                            Paths.get("" + wizard.getOutputOptions(), collection + ".json"));
                                } else {
                                    nativeOptions = FileBsonSource.forPath(
                                            Paths.get("" + wizard.getOutputOptions(), database, collection + ".json"));
                                }
                                break;
                            case SERVER:
                                nativeOptions = FileBsonSource.forPath(
                                        Paths.get("" + wizard.getOutputOptions(), database, collection + ".json"));
                                break;
                            default:
                                // Any other scope keeps the chosen location unchanged.
                                nativeOptions = wizard.getOutputOptions();
                        }
                    } else {
                        nativeOptions = null;
                    }
                    break;
                // Non-JSON formats keep the chosen location unchanged.
                default:
                    break;
            }

        }

        // The target is assigned exactly once, after any path rewrite above.
        this.target = nativeOptions;

    }

    public ExportSpec(ExportWizard wizard, String database) {
        // An empty collection marks the spec as covering a whole database: isEmptyCollection is
        // true and isCollection is false.
        this(wizard, database, "");
    }

    public ExportSpec(ExportWizard wizard) {
        // An empty database and an empty collection make isServer true.
        this(wizard, "", "");
    }

    ///////////////////////////////////////////////////////////////////////
    // Attributes
    ///////////////////////////////////////////////////////////////////////

    public boolean isIncomplete() {
        // Null, unlike the empty string, means that a name is missing.
        return database == null || collection == null;
    }

    public boolean isCollection() {
        return !Strings.isNullOrEmpty(collection);
    }

    public boolean isEmptyCollection() {
        return collection != null && collection.isEmpty();
    }

    public boolean isServer() {
        return database != null && database.isEmpty();
    }

    public boolean matchesDatabase(String candidate) {

        if (isServer()) {
            // For a server spec, every database matches except 'local' when localExcluded is set;
            // for example, candidate 'local' with localExcluded true returns false. Otherwise only
            // the exact database name matches.
            return !localExcluded || !"local".equals(candidate);
        }

        return Objects.equals(database, candidate);
    }

    /////////////////////////////////////////////////////////////
    // Getters
    /////////////////////////////////////////////////////////////

    public ExportOutput getOutput() {
        return output;
    }

    public String getDatabase() {
        return database;
    }

    public ExportField getFormat() {
        return format;
    }

    public List getCollections() {
        // Always a one-element list, even when the collection is empty or null.
        return Collections.singletonList(collection);
    }

    public String getCollection() {
        return collection;
    }

    public boolean isArchive() {
        return archive;
    }

    public ExportMode getSource() {
        return source;
    }

    public ExportTarget getTarget() {
        return target;
    }

    public int getSkip() {
        return skip;
    }

    public int getLimit() {
        return limit;
    }

    public String getQueryString() {
        return queryString;
    }

}
