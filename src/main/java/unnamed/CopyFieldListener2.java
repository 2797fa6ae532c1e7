/*
 * On selection, asks the operations panel to copy the current selection using the FIELD copy kind.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyFieldListener2 extends SelectionAdapter
{
	final CurrentOperationsPanel panel;

	CopyFieldListener2( CurrentOperationsPanel panel )
	{
		this.panel = panel;
	}

	public void widgetSelected( SelectionEvent e )
	{
		panel.copySelection( CopyKind.FIELD );
	}
}
