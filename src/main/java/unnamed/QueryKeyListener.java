/*
 * Key listener that, on Enter, keypad Enter or MOD1+R (Ctrl, or Command on macOS), cancels the
 * key's default action and reruns the panel's query from offset 0 with the panel's page size.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/** Enter or Ctrl+R in the query field (and the other fields of the query bar) runs the query from the first page. */
class QueryKeyListener extends KeyAdapter {

	final QueryPanel panel;

	QueryKeyListener(QueryPanel panel) {
		this.panel = panel;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR || ((e.stateMask & SWT.MOD1) != 0 && e.keyCode == 'r')) {
			e.doit = false;
			panel.runQueryPage(panel.pageSize, 0);
		}
	}
}
