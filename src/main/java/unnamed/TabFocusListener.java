/*
 * On focus, tells the host, with the panel's shell, whether an active result exists, so the
 * document menus match what the focused tab shows.
 */
package unnamed;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/** The result tabs got the focus: the window's document menus follow the selected tab. */
class TabFocusListener extends FocusAdapter {
	final ShellPanel panel;

	TabFocusListener(ShellPanel panel) {
		this.panel = panel;
	}

	@Override
	public void focusGained(FocusEvent event) {
		panel.host.showResults(panel.getActiveResult() != null, panel.getShell());
	}
}
