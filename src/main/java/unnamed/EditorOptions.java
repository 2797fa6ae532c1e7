/*
 * Holds one public, mutable date pattern with milliseconds and an ISO offset such as +01:00.
 */
package unnamed;

/**
 * Settings the value editors share: how dates are entered.
 */
public class EditorOptions {

	public String dateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
}
