package unnamed;

import com.google.common.base.Preconditions;
import com.google.gson.GsonBuilder;

/**
 * Pairs a ColumnType with a value that is checked against that type at construction. A null value
 * is allowed for every type.
 */
public class SqlValue {

    // ==================================================================
    // Fields
    // ==================================================================

    private final ColumnType sqlType;
    private final Object value;

    // ==================================================================
    // Constructor
    // ==================================================================

    public SqlValue(ColumnType sqlType) {
        this(sqlType, null);
    }

    /**
     * Constructor that assigns the given value to the column.
     */
    public SqlValue(ColumnType sqlType, Object value) {
        Preconditions.checkNotNull(sqlType);
        this.sqlType = sqlType;
        this.value = value;

        // Validation runs last, after both fields are assigned. A mismatched value makes the
        // constructor throw, so no instance is returned.
        validate(sqlType, value);
    }

    private static void validate(ColumnType sqlType, Object value) {
        // Null skips validation, so the validator never sees a null value.
        if (value != null) {
            sqlType.accept(new ValueValidator(value, sqlType));
        }
    }

    /**
     * Returns the SQL data type for the column's values.
     */
    public ColumnType getSqlType() {
        return sqlType;
    }

    /**
     * Returns the value.
     */
    public Object getValue() {
        return value;
    }

    // ==================================================================
    // Methods
    // ==================================================================

    /**
     * Calls the right {@code visit*()} method in the given visitor
     * for the SQL type and the value of this object.
     */
    public Object accept(ValueFormatter valueFormatter) {
        // The type decides which visit method runs. Numbers are narrowed to that type on the way
        // to the formatter.
        return getSqlType().accept(new VisitorDispatcher(this, valueFormatter));
    }

    /**
     * Returns a default value that is appropriate for the SQL data
     * type of this object.
     */
    public Object getDefaultValue() {
        // The result depends only on the type, never on the stored value.
        return accept(new DefaultValueVisitor(this));
    }

    // ==================================================================
    // Object overrides
    // ==================================================================

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SqlValue)) {
            return false;
        }

        // Different types are never equal, even when the values match.
        if (getSqlType() != (((SqlValue) obj).getSqlType())) {
            return false;
        }

        Object otherValue = ((SqlValue) obj).getValue();

        // Two nulls of the same type are equal. A null never equals a non-null. Otherwise the
        // type-specific comparison decides.
        return getValue() == null || otherValue == null ?
                getValue() == otherValue :
                (Boolean) accept(new EqualityVisitor(this, otherValue));
    }

    @Override
    public String toString() {
        // Gson serializes the fields by reflection, so the output shows both type and value.
        return super.toString() + ", JSON:\n" +
                new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }

}
