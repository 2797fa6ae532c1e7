/*
 * When the archive page's collection checkbox is clicked, enables or disables the collection name
 * box to match it, which turns the collection filter on or off.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class CollectionToggleListener extends SelectionAdapter {
	
	final Button collectionButton;
	final ArchiveImportPage page;
	
	CollectionToggleListener(ArchiveImportPage page, Button collectionButton) {
		super();
		this.page = page;
		this.collectionButton = collectionButton;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		page.collectionText.setEnabled(collectionButton.getSelection());
	}
}
