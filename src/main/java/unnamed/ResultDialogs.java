package unnamed;

import org.eclipse.swt.widgets.Display;

/** Dialogs that present a query result: the plan explain() returned. */
public final class ResultDialogs {

	private ResultDialogs() {
	}

	public static void showExplainResult(QueryResult result) {
		String json = BsonConverter.toStrictJson(result.getExplanation());
		JsonViewerDialog dialog = new JsonViewerDialog(Display.getDefault().getActiveShell());
		dialog.setTitle("Explain Result");
		dialog.setContent(JsonFormatter.prettyPrint(json));
		dialog.open();
	}
}
