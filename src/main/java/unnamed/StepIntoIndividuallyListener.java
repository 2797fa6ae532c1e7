/*
 * Calls the operations panel's stepIntoIndividually on selection; the context menu attaches it to
 * Step Into Individually.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StepIntoIndividuallyListener extends SelectionAdapter
{
	final CurrentOperationsPanel panel;

	StepIntoIndividuallyListener( CurrentOperationsPanel panel )
	{
		this.panel = panel;
	}

	public void widgetSelected( SelectionEvent e )
	{
		panel.stepIntoIndividually();
	}
}
