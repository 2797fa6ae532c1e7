package unnamed;

/**
 * What a JSON writer puts around a node's value.
 */
public enum JsonWriterMode {
    /**
     * A document as a whole; a field as "name": value.
     */
    NONE,
    /**
     * The value alone, without the field name.
     */
    FIELD_VALUE_ONLY,
    /**
     * "path.to.field": value, with the field's full dotted path, as $set takes it.
     */
    FIELD_WITH_FULL_PATHNAME
}
