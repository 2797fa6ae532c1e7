/*
 * Calls the results panel's stepInto on selection; the operations context menu attaches it to Step
 * Into.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StepIntoListener extends SelectionAdapter
{
	final ResultsPanelBase2 panel;

	StepIntoListener( ResultsPanelBase2 panel )
	{
		this.panel = panel;
	}

	public void widgetSelected( SelectionEvent e )
	{
		panel.stepInto();
	}
}
