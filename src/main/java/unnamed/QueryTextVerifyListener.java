/*
 * Rewrites the verify event's text in place, so every run of CR or LF characters is removed before
 * insertion: "a\r\nb" becomes "ab"; a null text is left alone.
 */
package unnamed;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/** Keeps a query field on one line: pasted line breaks are dropped. */
class QueryTextVerifyListener implements Listener {

	@Override
	public void handleEvent(Event e) {
		if (e.text != null) {
			e.text = e.text.replaceAll("(\\r|\\n)+", "");
		}
	}
}
