/*
 * Reloads the owning tab's function from the database on MOD1+Shift+R (Ctrl, or Command on macOS),
 * matching R in either case. Each check runs only if the one before it passed.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

// shortcuts for reloading
class ReloadShortcutListener extends KeyAdapter
{

	final FunctionTab owner;

	ReloadShortcutListener( FunctionTab owner )
    {
		this.owner = owner;
	}

	@Override
	public void keyPressed(KeyEvent event)
    {
		super.keyPressed(event);
		boolean b = (event.stateMask & SWT.MOD1) != 0;
		if (b) {
			b = (event.stateMask & SWT.SHIFT) != 0;
		}
		if (b) {
			b = (event.keyCode == 'r') || (event.keyCode == 'R');
		}
		if (b) {
			owner.reloadFunction();
		}
	}

}
