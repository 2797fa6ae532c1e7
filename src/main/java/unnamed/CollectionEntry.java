/*
 * Holds what a compare needs: the two connections and the title are fixed, while the spec list is
 * filled in by callers.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * What the compare dialog chose: the source and target connections and one spec per collection
 * pair (one for two collections, one per shared collection for two databases).
 */
public class CollectionEntry {

    private final DatabaseConnection source;
    private final DatabaseConnection target;
    private final String fullName;
    private final List<ComparisonSpec> specs = new ArrayList<>();

    public CollectionEntry(DatabaseConnection source, DatabaseConnection target, String fullName) {
        this.source = source;
        this.target = target;
        this.fullName = fullName;
    }

    public DatabaseConnection getSource() {
        return source;
    }

    public DatabaseConnection getTarget() {
        return target;
    }

    /** The comparison's title, e.g. "db.a (local) → db.b (backup)". */
    public String getFullName() {
        return fullName;
    }

    /**
     * Returns the list itself, not a copy, so callers add the collection pairs to it.
     */
    public List<ComparisonSpec> getSpecs() {
        return specs;
    }
}
