/*
 * Saves the owning function tab on MOD1+S (Ctrl, or Command on macOS), matching S in either case.
 * Other modifiers such as Shift are not checked, so they do not block the save.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

// shortcuts for saving
class SaveShortcutListener extends KeyAdapter
{

	final FunctionTab owner;

	SaveShortcutListener( FunctionTab owner )
    {
		this.owner = owner;
	}

	@Override
	public void keyPressed(KeyEvent event)
    {
		super.keyPressed(event);
		boolean b = (event.stateMask & SWT.MOD1) != 0;
		if (b) {
			b = (event.keyCode == 's') || (event.keyCode == 'S');
		}
		if (b) {
			owner.saveFunction();
		}
	}

}
