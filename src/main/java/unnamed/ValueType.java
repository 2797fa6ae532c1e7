/*
 * Lists the BSON value types with the name each one shows. toString returns that display name, not
 * the constant's name, so text meant for valueOf must come from name().
 */
package unnamed;

/**
 * The BSON type of a document node. toString gives the name shown in the views and dialogs; the
 * type lists are sorted by it.
 */
public enum ValueType {
    NULL("Null"),
    STRING("String"),
    OBJECT("Object"),
    ARRAY("Array"),
    DOCUMENT("Document"),
    /**
     * NUMBER is the double type and shows as "Double", separate from the Int32, Int64 and
     * Decimal128 constants.
     */
    NUMBER("Double"),
    NUMBER_INT("Int32"),
    NUMBER_LONG("Int64"),
    NUMBER_DECIMAL("Decimal128"),
    OBJECT_ID("ObjectId"),
    BOOLEAN("Boolean"),
    DATE("Date"),
    TIMESTAMP("Timestamp"),
    BINARY("Binary"),
    CODE("Code"),
    CODE_WITH_SCOPE("Code with scope"),
    REGEX("Regular expression"),
    MIN_KEY("MinKey"),
    MAX_KEY("MaxKey"),
    SYMBOL("Symbol"),
    DBREF("DBRef"),
    UNDEFINED("Undefined"),
    UNKNOWN("Unknown");

    private final String displayName;

    ValueType(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
