/*
 * Maps each importable column type to its display name and the ValueType it is stored as, in the
 * order the field table lists them. of returns the first constant with a matching ValueType and
 * falls back to STRING. names returns the display names in declaration order.
 */
package unnamed;

/**
 * The value types a CSV column can be imported as, by the names the field table shows.
 */
public enum ColumnTypeName {
    STRING("String", ValueType.STRING),
    DOUBLE("Double", ValueType.NUMBER),
    INT32("Int32", ValueType.NUMBER_INT),
    INT64("Int64", ValueType.NUMBER_LONG),
    DECIMAL128("Decimal128", ValueType.NUMBER_DECIMAL),
    BOOLEAN("Boolean", ValueType.BOOLEAN),
    DATE("Date", ValueType.DATE),
    OBJECTID("ObjectId", ValueType.OBJECT_ID);

    /**
     * The field hides nothing from Enum: name() still returns the constant's identifier, so
     * INT32.name() is "INT32" while INT32.name is "Int32".
     */
    public final String name;
    public final ValueType valueType;

    ColumnTypeName(String name, ValueType valueType) {
        this.name = name;
        this.valueType = valueType;
    }

    /**
     * The name of a type; any other type is imported as a string.
     */
    public static ColumnTypeName of(ValueType type) {
        // A linear scan over eight constants; each ValueType appears only once here, so the match
        // is unique.
        for (ColumnTypeName name : values()) {
            if (name.valueType == type) {
                return name;
            }
        }
        return STRING;
    }

    public static String[] names() {
        // Index i matches ordinal i, so a combo's selection index maps back through
        // values()[index].
        String[] names = new String[values().length];
        for (int i = 0; i < names.length; i++) {
            names[i] = values()[i].name;
        }
        return names;
    }
}
