/*
 * Forwards a widget selection to the results panel's copyDocument action, with no other handling.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyDocumentListener extends SelectionAdapter
{
	final ResultsPanelBase2 panel;

	CopyDocumentListener( ResultsPanelBase2 panel )
	{
		this.panel = panel;
	}

	public void widgetSelected( SelectionEvent e )
	{
		panel.copyDocument();
	}
}
