/*
 * Return or keypad Enter reloads the page at the current offset with the size read from the combo;
 * all other keys are ignored.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/** Enter in the page-size combo shows the page in the typed size. */
class PageSizeKeyListener extends KeyAdapter {

	final ResultsPanelBase2 panel;

	PageSizeKeyListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
			panel.navigateToPage(panel.pageOffset, panel.readPageSize());
		}
	}
}
