/*
 * Forwards each selection event to the panel's stepIntoIndividually without reading the event.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Step Into Individually. */
class StepIntoIndividualListener extends SelectionAdapter {

	final ResultsPanelBase2 panel;

	StepIntoIndividualListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		panel.stepIntoIndividually();
	}
}
