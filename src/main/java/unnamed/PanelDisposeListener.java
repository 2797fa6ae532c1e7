/*
 * On disposal, interrupts the panel's status thread when one exists, then closes its cursor; the
 * null check covers panels that never started the thread.
 */
package unnamed;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

/** A closed panel closes its result's cursor and stops its status presenter. */
class PanelDisposeListener implements DisposeListener {

	final ResultsPanelBase2 panel;

	PanelDisposeListener(ResultsPanelBase2 panel) {
		this.panel = panel;
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		if (panel.statusThread != null) {
			panel.statusThread.interrupt();
		}
		panel.closeCursor();
	}
}
