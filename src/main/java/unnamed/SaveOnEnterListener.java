/*
 * Saves the owning function tab when the Return key is released. Keypad Enter has a separate key
 * code and does not trigger a save.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

// save on enter press
class SaveOnEnterListener extends KeyAdapter
{

	final FunctionTab owner;

	SaveOnEnterListener( FunctionTab owner )
    {
		this.owner = owner;
	}

	@Override
	public void keyReleased(KeyEvent event)
    {
		super.keyReleased(event);
		if (event.keyCode == SWT.CR)
			owner.saveFunction();
	}

}
