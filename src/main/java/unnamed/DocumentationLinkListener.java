/*
 * A selection listener for the map-reduce tab's documentation link; any selection hands the fixed
 * documentation address to the desktop's default program through SWT's Program.launch.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

/** Opens the map-reduce documentation in the browser. */
class DocumentationLinkListener extends SelectionAdapter {

	static final String URL = "https://docs.mongodb.com/manual/core/map-reduce/";

	final MapReduceTab mapReduceTab;

	DocumentationLinkListener(final MapReduceTab mapReduceTab) {
		this.mapReduceTab = mapReduceTab;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		Program.launch(URL);
	}
}
