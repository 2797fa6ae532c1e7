/*
 * Reports JavaFX as usable only when its SWT embedding class loads; a missing class and a linkage
 * failure both give false.
 */
package unnamed;

/** What the UI toolkit on this machine supports. */
public class UI {

	/** JavaFX is available when its embedding classes are on the class path. */
	public static boolean isJavaFxSupported() {
		try {
			Class.forName("javafx.embed.swt.FXCanvas");
			return true;
		} catch (ClassNotFoundException | LinkageError e) {
			return false;
		}
	}
}
