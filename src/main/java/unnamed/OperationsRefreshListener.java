/*
 * On selection, runs the default adapter handling, then tells the owning function tab to save its
 * function.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OperationsRefreshListener extends SelectionAdapter
{
	final FunctionTab owner;

	OperationsRefreshListener( FunctionTab owner )
	{
		this.owner = owner;
	}

	public void widgetSelected( SelectionEvent e )
	{
		super.widgetSelected( e );
		owner.saveFunction();
	}
}
