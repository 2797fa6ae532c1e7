/*
 * A DocumentViewPanel in a CTabFolder that adds nothing but a reference to the ShellPanel it
 * belongs to.
 */
package unnamed;

import org.eclipse.swt.custom.CTabFolder;

/** A shell result tab showing an array a statement gave as one value. */
public class ValueOutputTab extends DocumentViewPanel {

	final ShellPanel shellPanel;

	public ValueOutputTab(ShellPanel shellPanel, CTabFolder folder, PanelServices services, ViewMode2 mode, QueryRenderer renderer) {
		super(folder, services, mode, renderer);
		this.shellPanel = shellPanel;
	}
}
