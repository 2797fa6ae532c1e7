/*
 * Reads every document of a driver cursor into a list of trees on a daemon thread, then hands the
 * whole list to the paged panel on the UI thread.
 */
package unnamed;

import com.mongodb.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.bson.BSONObject;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

/**
 * A read-only results panel over a server cursor: it reads the cursor on a worker thread, then
 * pages through the documents.
 */
public class CursorResultsView extends PagedDocumentsPanel {

	public CursorResultsView(Composite parent, Cursor cursor, PanelServices services, ViewMode2 mode) {
		super(parent, services, mode, true);
		// The cursor is read off the UI thread, and widgets are touched only through
		// asyncExecOnUiThread.
		new NamedDaemonThread(() -> {
			final List<Document2> documents = new ArrayList<>();
			try {
				while (cursor.hasNext()) {
					documents.add(BsonConverter.toTree((BSONObject) cursor.next(), ""));
				}
			} catch (Exception e) {
				Logger.debug(e, "Could not read the cursor");
				asyncExecOnUiThread(() -> showError("Documents", "Could not read the results:\n\n" + e.getMessage()));
				// A failure shows the error and no documents at all, not even those read before
				// it. The finally block still closes the cursor.
				return;
			} finally {
				cursor.close();
			}
			asyncExecOnUiThread(() -> setDocuments(documents));
		}, "CursorResultsView").start();
	}
}
