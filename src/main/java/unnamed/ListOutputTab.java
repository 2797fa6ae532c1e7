/*
 * A cursor results view placed in a shell panel's tab folder; the base view reads the cursor, and
 * this class keeps the owning shell panel and the tab item that holds it.
 */
package unnamed;

import com.mongodb.Cursor;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;

/** A shell result tab reading the documents of a cursor. */
public class ListOutputTab extends CursorResultsView {

	final ShellPanel shellPanel;
	final CTabItem tab;

	public ListOutputTab(ShellPanel shellPanel, CTabFolder folder, Cursor cursor, PanelServices services, ViewMode2 mode, CTabItem tab) {
		super(folder, cursor, services, mode);
		this.shellPanel = shellPanel;
		this.tab = tab;
	}
}
