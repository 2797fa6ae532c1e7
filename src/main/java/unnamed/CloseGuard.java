/*
 * Lets tab content veto a close: canClose returning false keeps the tab open.
 */
package unnamed;

/** A tab's content that may refuse to be closed, e.g. to keep unsaved changes. */
public interface CloseGuard {

    boolean canClose();
}
