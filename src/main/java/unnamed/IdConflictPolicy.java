/*
 * Lists the ways an import can treat documents whose _id already exists, plus dropping the
 * collection first or aborting; each constant carries a display text that toString returns.
 */
package unnamed;

public enum IdConflictPolicy {
    INSERT_WITH_NEW_ID_ON_CLASH("Insert with new _id if _id exists"),
    OVERWRITE_EXISTING("Overwrite documents with same _id"),
    SKIP("Skip documents with existing _id"),
    ALWAYS_INSERT_WITH_NEW_ID("Always insert with new _id"),

    DROP_EXISTING_COLLECTION("Drop collection first if it already exists"),

    ABORT("Abort if _id already exists");

    final String description;

    IdConflictPolicy(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    @Override
    public String toString()
    {
        return getDescription();
    }
}
