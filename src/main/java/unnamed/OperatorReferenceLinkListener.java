/*
 * Hands the fixed reference page address to SWT's Program.launch on selection, which opens it with
 * the system's associated program.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

/** Opens the aggregation operator quick reference in the browser. */
class OperatorReferenceLinkListener extends SelectionAdapter {

	static final String URL = "https://docs.mongodb.com/manual/meta/aggregation-quick-reference/";

	final AggregationComposite view;

	OperatorReferenceLinkListener(AggregationComposite view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		Program.launch(URL);
	}
}
