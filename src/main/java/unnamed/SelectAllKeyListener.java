/*
 * Ctrl+A, or Command+A on macOS, selects every row of the owning table.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.pmw.tinylog.Logger;

class SelectAllKeyListener extends KeyAdapter {

	final ConnectionTable owner;

	SelectAllKeyListener(ConnectionTable owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void keyPressed(KeyEvent event) {
		// MOD1 is SWT's primary modifier. Both letter cases are checked so that Caps Lock or Shift
		// does not defeat the shortcut.
		if ((event.stateMask & SWT.MOD1) > 0
				&& (event.keyCode == 'A' || event.keyCode == 'a')) {
			Logger.debug("Select all");
			owner.table.selectAll();
			// Setting doit to false stops the key event from being processed any further.
			event.doit = false;
		}
	}

}
