/*
 * Lets the Edit menu's Copy reach any tab that implements copySelection.
 */
package unnamed;

/** A tab whose selection the Edit menu's Copy puts on the clipboard (when it is no collection tab). */
public interface CopyableTarget {

	void copySelection();
}
