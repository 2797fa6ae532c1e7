/*
 * A subclass with a private constructor; its static methods are ImageLoader's.
 */
package unnamed;

/** The name some dialogs use for {@link ImageLoader}. */
public class Images extends ImageLoader {

	private Images() {
	}
}
