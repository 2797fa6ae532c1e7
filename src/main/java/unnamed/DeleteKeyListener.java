/*
 * Revokes the roles selected in the browser when the Delete key is pressed. Every other key is
 * ignored.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class DeleteKeyListener extends KeyAdapter {
	final FunctionBrowser browser;

	DeleteKeyListener(FunctionBrowser browser) {
		this.browser = browser;
	}

	@Override
	public void keyPressed(KeyEvent keyCode) {
		if (keyCode.keyCode == SWT.DEL)
			browser.revokeSelectedRoles();
	}

}
