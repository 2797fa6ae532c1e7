package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StepIntoListener extends SelectionAdapter
{
	final CurrentOperationsPanel panel;

	StepIntoListener( CurrentOperationsPanel panel )
	{
		this.panel = panel;
	}

	/**
	 * Runs the panel's step-into action when the menu item is chosen.
	 */
	public void widgetSelected( SelectionEvent e )
	{
		panel.stepInto();
	}
}
