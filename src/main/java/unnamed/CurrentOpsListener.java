/*
 * On selection, runs the default adapter handling and then has the owning function tab reload its
 * function.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CurrentOpsListener extends SelectionAdapter
{
	final FunctionTab owner;

	CurrentOpsListener( FunctionTab owner )
	{
		this.owner = owner;
	}

	public void widgetSelected( SelectionEvent e )
	{
		super.widgetSelected( e );
		owner.reloadFunction();
	}
}
