/*
 * A CollectionRunner placed in a CTabFolder that also keeps the shell panel it belongs to; all
 * reading and paging come from CollectionRunner.
 */
package unnamed;

import org.eclipse.swt.custom.CTabFolder;

/** A shell result tab that reads a collection's documents matching a query through the driver. */
public class CollectionOutputTab extends CollectionRunner {

	final ShellPanel shellPanel;

	public CollectionOutputTab(ShellPanel shellPanel, CTabFolder folder, PanelServices services, ViewMode2 mode) {
		super(folder, services, mode);
		this.shellPanel = shellPanel;
	}
}
