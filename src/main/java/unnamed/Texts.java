/*
 * Exposes StringUtils2 under another name; the private constructor prevents instances.
 */
package unnamed;

/** The name the licence pages use for {@link StringUtils2}. */
public class Texts extends StringUtils2 {

	private Texts() {
	}
}
