/*
 * Tells a comparison field whether its name is a bare field name or a full path.
 */
package unnamed;

/**
 * How a comparison field names its field: match fields are plain names (N_A); compare and ignored
 * fields are dotted paths from the document root (ABSOLUTE_PATH).
 */
public enum FieldPathType {
    N_A,
    ABSOLUTE_PATH
}
