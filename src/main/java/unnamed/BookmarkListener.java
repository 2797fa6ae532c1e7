/*
 * Handles the star drop-down tool item of a query panel. A click on the arrow opens a pop-up of
 * bookmarks that HistoryMenuListener fills, and a click on the button toggles the bookmark of a
 * history entry built from the panel's current query and updates the star.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

/** The star: bookmarks the current query (or drops its bookmark); its arrow lists the bookmarks. */
class BookmarkListener extends SelectionAdapter {

	final QueryPanel panel;

	BookmarkListener(QueryPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		ToolItem item = (ToolItem) e.widget;
		// SWT.ARROW in detail marks a click on the drop-down arrow of the tool item rather than on
		// its body.
		if (e.detail == SWT.ARROW) {
			Menu menu = new Menu(panel.getShell(), SWT.POP_UP);
			new HistoryMenuListener(panel).fill(menu, QueryHistoryEntry.getBookmarks());
			Rectangle r = item.getBounds();
			// The item's bounds are relative to the toolbar, so they are converted to display
			// coordinates to place the menu right below the item.
			menu.setLocation(item.getParent().toDisplay(r.x, r.y + r.height));
			menu.setVisible(true);
			return;
		}
		QueryHistoryEntry entry = panel.createHistoryEntry();
		// toggleBookmark returns the new state, which picks the filled or the empty star.
		boolean bookmarked = entry.toggleBookmark();
		item.setImage(ImageLoader.getImage(bookmarked ? "/t3/utils/fc/docsview/16x16/star.png"
				: "/t3/utils/fc/docsview/16x16/star_empty_tz.png"));
	}
}
