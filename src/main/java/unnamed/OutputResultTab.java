/*
 * Implementations receive the tab's new selection state; OptionsPanel uses true to move the focus
 * to its selected radio.
 */
package unnamed;

/** A map-reduce job tab told when it becomes the selected one. */
public interface OutputResultTab {

	void setActive(boolean active);
}
