/*
 * Puts the query panel's current document count on the system clipboard as plain text when the
 * menu item is chosen.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Copies the shown document count. */
class CopyCountListener extends SelectionAdapter {

	final QueryPanel panel;

	CopyCountListener(QueryPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// No count has been shown yet, so nothing is copied and the clipboard keeps its contents.
		if (panel.documentCount == null) {
			return;
		}
		org.eclipse.swt.dnd.Clipboard cb = new org.eclipse.swt.dnd.Clipboard(panel.getDisplay());
		cb.setContents(new Object[] { panel.documentCount.toString() }, new org.eclipse.swt.dnd.Transfer[] { org.eclipse.swt.dnd.TextTransfer.getInstance() });
		// The clipboard holds native resources, so it is released right after the one copy.
		cb.dispose();
	}
}
