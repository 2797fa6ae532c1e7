/*
 * Cannot be instantiated, because its only constructor is private.
 */
package unnamed;

/** The name some wizards use for {@link Dialogs}. */
public class MessageDialogs extends Dialogs {

	private MessageDialogs() {
	}
}
