package unnamed;

/**
 * What a copy puts on the clipboard for a selected node.
 */
public enum CopyKind {
    /**
     * The value as the view shows it.
     */
    VALUE_AS_TEXT,
    /**
     * The value as JSON.
     */
    VALUE,
    /**
     * "name": value as JSON.
     */
    FIELD
}
