package unnamed;

import com.google.common.base.Preconditions;

/**
 * Describes one table column. Name and type are fixed after construction; nullability and
 * auto-increment can change.
 */
public class Column {

    // ==================================================================
    // Fields
    // ==================================================================

    /** The column's name. */
    private final String name;

    /** The SQL data type. */
    private final ColumnType sqlType;

    /** The index in the list of columns. */
    private final int index;

    /** Whether the column is nullable. */
    private boolean nullable = true;

    /** Whether the column is auto-incremented. */
    private boolean autoIncrement;

    // ==================================================================
    // Constructor
    // ==================================================================

    Column(int index, String name, ColumnType sqlType) {
        // Name and type are required. The index is stored as given, without a range check.
        Preconditions.checkNotNull(name);
        Preconditions.checkNotNull(sqlType);
        this.index = index;
        this.name = name;
        this.sqlType = sqlType;
    }

    // ==================================================================
    // Properties
    // ==================================================================

    /**
     * Returns the column's name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the SQL data type for the column's values.
     */
    public ColumnType getSqlType() {
        return sqlType;
    }

    /**
     * Returns the index of the column in the list of columns.
     */
    public int getIndex() {
        return index;
    }

    /**
     * Returns whether the column is nullable. Defaults to true.
     */
    public boolean isNullable() {
        return nullable;
    }

    public Column setNullable(boolean nullable) {
        this.nullable = nullable;
        return this;
    }

    /**
     * Sets whether the column is auto-incremented. Only integer
     * columns can be auto-incremented.
     */
    public void setAutoIncrement(boolean autoIncrement) {
        // The type check runs before the flag is stored, so even passing false throws for a column
        // that is not INT32 or INT64.
        switch (getSqlType()) {

            case INT32:
            case INT64:
                this.autoIncrement = autoIncrement;
                break;

            default:
                throw new IllegalArgumentException(
                        "Only integer columns can be auto-incremented.");
        }
    }

    /**
     * Returns {@code true} if the column is auto-incremented.
     */
    public boolean isAutoIncrement() {
        return autoIncrement;
    }
}
