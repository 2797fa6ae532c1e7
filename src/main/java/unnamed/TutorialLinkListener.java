/*
 * When the link is selected, opens the fixed aggregation documentation address with the operating
 * system's default program for it, whatever the event holds.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

/** Opens the aggregation tutorial in the browser. */
class TutorialLinkListener extends SelectionAdapter {

	static final String URL = "https://docs.mongodb.com/manual/aggregation/";

	final AggregationComposite view;

	TutorialLinkListener(AggregationComposite view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		Program.launch(URL);
	}
}
