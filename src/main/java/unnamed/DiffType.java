/*
 * Four states a compared item can have: unchanged, inserted, changed or deleted.
 */
package unnamed;

public enum DiffType {
	UNCHANGED,
	INSERTED,
	CHANGED,
	DELETED
}
