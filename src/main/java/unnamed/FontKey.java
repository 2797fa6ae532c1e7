/*
 * Keys of the fonts the user can choose.
 */
package unnamed;

/** The fonts the user can choose in the preferences. */
public enum FontKey {
	EDITOR_FONT
}
