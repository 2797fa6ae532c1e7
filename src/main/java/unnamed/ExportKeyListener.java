/*
 * Only the Delete and Backspace key codes call back into the dialog that created this listener.
 * Every other key is ignored.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Allows typical usage of DEL or backspace to remove selected items from the
 * connections list
 */
class ExportKeyListener extends KeyAdapter {
	final ExportDialog dialog;

	ExportKeyListener(final ExportDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void keyPressed(final KeyEvent event) {
		if (event.keyCode == SWT.DEL || event.keyCode == SWT.BS) {
			dialog.removeSelectedConnections();
		}
	}
}
