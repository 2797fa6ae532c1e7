/*
 * Maps key presses in the connection tree to TreeContextMenu actions. An unmatched key returns
 * early and keeps its default handling, while a matched key is consumed.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * The keys of the connection tree's menu entries, which a pop-up menu doesn't act on by itself:
 * Enter, Ctrl+C, Ctrl+V, Del, Ctrl+L, F4, Ctrl+M, Ctrl+R and Ctrl+Shift+R.
 */
class TreeKeyHandler extends KeyAdapter {

	final TreeContextMenu panel;

	TreeKeyHandler(final TreeContextMenu panel) {
		this.panel = panel;
	}

	@Override
	public void keyPressed(final KeyEvent e) {
		boolean mod1 = (e.stateMask & SWT.MOD1) != 0;
		boolean shift = (e.stateMask & SWT.SHIFT) != 0;
		// Lower-cased so the letter tests also hold when the key code arrives in upper case.
		int key = Character.toLowerCase(e.keyCode);
		if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
			panel.activateSelected();
		} else if (e.keyCode == SWT.DEL) {
			panel.dropSelected();
		} else if (e.keyCode == SWT.F4) {
			panel.openSelectedAggregation();
		} else if (mod1 && key == 'c') {
			panel.copy();
		} else if (mod1 && key == 'v') {
			panel.paste();
		} else if (mod1 && key == 'l') {
			panel.openSelectedShell();
		} else if (mod1 && key == 'm') {
			panel.openSelectedMapReduce();
		} else if (mod1 && shift && key == 'r') {
			panel.refreshSelectedConnection();
		} else if (mod1 && key == 'r') {
			panel.resetView();
		} else {
			return;
		}
		e.doit = false;
	}
}
