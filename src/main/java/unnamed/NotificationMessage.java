/*
 * A plain holder: color defaults to BLUE, and a null message shows as empty text.
 */
package unnamed;

/** A message for the notification bar; its text may hold links (&lt;a href="..."&gt;). */
public class NotificationMessage {

	public NotificationColor color = NotificationColor.BLUE;

	public String message;
}
