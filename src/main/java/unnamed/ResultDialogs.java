/*
 * Converts a QueryResult's explanation to strict JSON, pretty-prints it and shows it in a
 * JsonViewerDialog owned by the current shell.
 */
package unnamed;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/** Dialogs that present a query result: the plan explain() returned. */
public final class ResultDialogs {

	private ResultDialogs() {
	}

	public static void showExplainResult(QueryResult result) {
		String json = BsonConverter.toStrictJson(result.getExplanation());
		JsonViewerDialog dialog = new JsonViewerDialog(parentShell(Display.getDefault()));
		dialog.setTitle("Explain Result");
		dialog.setContent(JsonFormatter.prettyPrint(json));
		dialog.open();
	}

	/** The active shell; when no shell of the program has the focus, the first one showing. */
	private static Shell parentShell(Display display) {
		Shell active = display.getActiveShell();
		if (active != null) {
			return active;
		}
		for (Shell shell : display.getShells()) {
			if (!shell.isDisposed() && shell.isVisible()) {
				return shell;
			}
		}
		// With no visible shell at all, null is passed on as the dialog's parent.
		return null;
	}
}
