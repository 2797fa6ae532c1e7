/*
 * Two constants that tell a removed field from a removed element, so views can update a container
 * node.
 */
package unnamed;

/**
 * What changed in a container node, for the views to update it.
 */
public enum ChangeKind {
    FIELD_REMOVED,
    ELEMENT_REMOVED
}
