/*
 * Declares how query values and types are rendered and converted for a target query language. Its
 * default methods are built on renderLiteral and renderValue.
 */
package unnamed;

public interface QueryRenderer {

    Object typeCode(ValueType type);

    ValueType bsonTypeOf(Object obj);

    boolean hasType(String typeName, ValueType bsonType);

    ValueType[] supportedTypes();

    String identifierQuote();

    FragmentFactory getFragmentFactory();

    FragmentFactory fragmentFactoryFor(ExportField field);

    Object convertValue(ValueType srcBsonType, Object value, ValueType destBsonType);

    Object extractValue(ComparisonNode node);

    String renderValue(ComparisonNode node);

    String renderType(ComparisonNode node);

    String renderLiteral(Object value, boolean allowQuotes);

    default String renderQuoted(Object value) {
        return this.renderLiteral(value, true);
    }

    default String renderRaw(ComparisonNode node) {
        // Renders the node's value with quoting turned off, while renderQuoted turns it on.
        return this.renderLiteral(node.getValue(), false);
    }

    default String renderNull(Object prefix) {
        // The default ignores the prefix and returns an empty string.
        return "";
    }

    boolean isNullable(ComparisonNode node);

    /**
     * The _id as a document's title shows it, e.g. "(1) {_id : <this>}"; empty when the id is
     * not shown.
     */
    default String formatId(ComparisonNode id) {
        // A null node is checked first, so renderValue never receives null.
        return id == null ? "" : this.renderValue(id);
    }

}
