/*
 * A paged documents panel that also keeps the shell panel it belongs to; folder, services, view
 * mode and the several flag pass straight to the superclass.
 */
package unnamed;

import org.eclipse.swt.custom.CTabFolder;

/** A shell result tab showing the documents a statement gave. */
public class DocumentsOutputTab extends PagedDocumentsPanel {

	final ShellPanel shellPanel;

	/** With several documents they can't be edited in place, as they came from a script. */
	public DocumentsOutputTab(ShellPanel shellPanel, CTabFolder folder, PanelServices services, ViewMode2 mode, boolean several) {
		super(folder, services, mode, several);
		this.shellPanel = shellPanel;
	}
}
