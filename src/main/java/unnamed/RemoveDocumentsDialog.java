/*
 * UpdateDocumentsDialog titled "Remove Documents" that adds no extra controls and takes its
 * search-query mode from a QueryMode.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * The remove dialog: removes every document matching a filter (the selected documents or the
 * search query).
 */
public class RemoveDocumentsDialog extends UpdateDocumentsDialog {

	public RemoveDocumentsDialog(Shell parentShell, JsonValidator validator) {
		super(parentShell, validator);
		this.title = "Remove Documents";
	}

	/**
	 * Only SEARCH_QUERY turns search-query mode on; any other mode, and null, turns it off.
	 */
	public void setMode(QueryMode mode) {
		this.searchQueryMode = mode == QueryMode.SEARCH_QUERY;
	}

	/**
	 * Left empty so the dialog adds nothing to the area the base class leaves for extra controls.
	 */
	@Override
	protected void createExtraArea(Composite area) {
	}
}
