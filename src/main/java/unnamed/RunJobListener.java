/*
 * Forwards a selection to the map-reduce tab's runJob, which does the validating and running; only
 * the tab is kept.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Validates and runs the map-reduce job. */
class RunJobListener extends SelectionAdapter {

	final MapReduceTab mapReduceTab;

	RunJobListener(final MapReduceTab mapReduceTab) {
		this.mapReduceTab = mapReduceTab;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		mapReduceTab.runJob();
	}
}
