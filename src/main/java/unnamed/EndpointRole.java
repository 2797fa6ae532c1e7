/*
 * Tells which side of a comparison, source or target, something belongs to.
 */
package unnamed;

/** The side of a comparison a document or node comes from. */
public enum EndpointRole {
    SOURCE,
    TARGET
}
