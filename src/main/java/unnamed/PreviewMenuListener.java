/*
 * Each time the query preview's context menu opens, removes the items it added last time,
 * recognised by their PREVIEW_ITEM data, and then appends a separator, a copy-query item and a
 * hide-preview item.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/** Adds copying the query and hiding the preview to the query preview's context menu. */
class PreviewMenuListener extends MenuAdapter {

	static final String PREVIEW_ITEM = "previewItem";

	final AggregationComposite view;
	final Menu menu;

	PreviewMenuListener(AggregationComposite view, Menu menu) {
		this.view = view;
		this.menu = menu;
	}

	@Override
	public void menuShown(MenuEvent e) {
		// Without this removal, every showing of the menu would add a further set of the three
		// items.
		for (MenuItem item : menu.getItems()) {
			if (item.getData(PREVIEW_ITEM) != null) {
				item.dispose();
			}
		}
		new MenuItem(menu, SWT.SEPARATOR).setData(PREVIEW_ITEM, true);

		MenuItem copy = new ActionMenuItem(menu, SWT.PUSH);
		copy.setData(PREVIEW_ITEM, true);
		copy.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/copy.png"));
		copy.setText("Cop&y Aggregate Query");
		copy.addSelectionListener(new CopyQueryListener(view));

		MenuItem hide = new ActionMenuItem(menu, SWT.PUSH);
		hide.setData(PREVIEW_ITEM, true);
		hide.setText("&Hide Query Preview");
		hide.addListener(SWT.Selection, event -> view.togglePreview());
	}
}
