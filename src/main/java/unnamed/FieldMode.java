/*
 * Selects which fields a comparison looks at.
 */
package unnamed;

/** Which fields a comparison looks at: all, only the listed ones, or all but the listed ones. */
public enum FieldMode {
    ALL_FIELDS,
    SPECIFIC_FIELDS,
    IGNORE_FIELDS
}
