/*
 * Runs the owning input panel's filtered-data preview when Return or keypad Enter is pressed in a
 * field it listens to.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class SubmitOnEnterListener extends KeyAdapter {

	final InputDataPanel owner;

	SubmitOnEnterListener(InputDataPanel owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void keyPressed(final KeyEvent e) {
		if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
			owner.showSampleOutput();
		}
	}
}
