/*
 * Three check states, with PARTIAL standing for a mix of checked and unchecked children.
 */
package unnamed;

/**
 * A check state in a tree: all children selected, none, or some.
 */
public enum TriState {
	TRUE, FALSE, PARTIAL
}
