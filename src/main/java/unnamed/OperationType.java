package unnamed;

/**
 * Operation types.
 */
public enum OperationType
{
    // No operation has been defined.
    OP_NONE("none"),

    // Update records.
    OP_UPDATE("update"),

    // Insert records.
    OP_INSERT("insert"),

    // Query.
    OP_QUERY("query"),

    // Getmore operation.
    OP_GETMORE("getmore"),

    // Remove records.
    OP_REMOVE("remove"),

    // Killcursors operation.
    OP_KILLCURSORS("killcursors"),

    // Slow operations.
    OP_SLOW("slow"),

    // All operations.
    OP_ALL("all");

    /**
     * Formal name of the operation.
     */
    public final String name;

    /**
     * Initialize this operation with the given description.
     * @param name The description.
     */
    OperationType(final String name) { this.name = name; }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return name;
    }

    /**
     * Exact, case-sensitive match on the formal name. Example: "update" gives OP_UPDATE, while
     * "Update", unknown names or null give null, which callers must handle.
     */
    protected static OperationType fromName( final String name )
    {
        if( name == null ) {return null; }
        for ( OperationType op : values() ) {
            if ( name.compareTo(op.name) == 0 ) {
                return op;
            }
        }
        return null;
    }
}
