/*
 * Calls the results panel's stepOut on selection; the context menu attaches it to Step Out.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StepOutListener extends SelectionAdapter
{
	final ResultsPanelBase2 panel;

	StepOutListener( ResultsPanelBase2 panel )
	{
		this.panel = panel;
	}

	public void widgetSelected( SelectionEvent e )
	{
		panel.stepOut();
	}
}
