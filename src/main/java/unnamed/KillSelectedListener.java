/*
 * On selection, runs the default adapter handling and then asks the owning function tab to remove
 * its function.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class KillSelectedListener extends SelectionAdapter
{
	final FunctionTab owner;

	KillSelectedListener( FunctionTab owner )
	{
		this.owner = owner;
	}

	public void widgetSelected( SelectionEvent e )
	{
		super.widgetSelected( e );
		owner.removeFunction();
	}
}
