/*
 * Moves the active tab folder of owner.parent to its previous page, as the page-previous traversal
 * key would.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TraversePreviousListener extends SelectionAdapter {

	final EditorContext owner;

	TraversePreviousListener(EditorContext owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent evt) {
		DecoratedTabFolder folder = owner.parent.getActiveFolder();
		// Returns early for a null or disposed folder, because calling traverse on a disposed SWT
		// widget throws.
		if (WidgetUtils.isNullOrDisposed(folder)) {
			return;
		}
		folder.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
	}
}
