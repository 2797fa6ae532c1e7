/*
 * Collects a filter, an update document and the upsert and multi flags, and returns them through
 * getters after OK. Callers set the query context, filter, mode and update text before the dialog
 * opens, because createDialogArea reads them to pick the starting radio button and texts. OK
 * validates the texts and only then copies them into the fields.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The update dialog: a filter (the selected documents or the search query), the update document
 * (e.g. { $set: {...} }), upsert and multi. OK is enabled only after the texts parse.
 */
public class UpdateDocumentsDialog extends BaseDialog {

	protected final JsonValidator validator;
	protected String title = "Update Documents";
	/**
	 * When this is empty there is no search query, so the query radio shows "{}", which matches
	 * every document.
	 */
	protected String queryContext = "";
	protected String filter = "";
	protected String update = "";
	protected boolean searchQueryMode;
	protected boolean upsert;
	protected boolean multi;

	protected Button queryRadio;
	protected Button selectionRadio;
	protected Text filterText;
	protected Text updateText;
	protected Button upsertButton;
	protected Button multiButton;
	/**
	 * Kept apart from filter so the selection radio can restore the caller's filter after the user
	 * has edited the text.
	 */
	private String selectionFilter = "";

	public UpdateDocumentsDialog(Shell parentShell, JsonValidator validator) {
		super(parentShell);
		this.validator = validator;
	}

	public void setQueryContext(String query) {
		this.queryContext = query == null ? "" : query;
	}

	public void setFilter(String filter) {
		this.filter = filter;
		// Also remembered as the selection filter. A non-empty value lets the dialog start on the
		// selection radio unless the mode is search query.
		this.selectionFilter = filter;
	}

	public void setMode(UpdateMode mode) {
		this.searchQueryMode = mode == UpdateMode.SEARCH_QUERY;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(GridLayoutBuilder.defaults().columns(1).margins(10, 10).spacing(5, 5).create());
		queryRadio = new Button(area, SWT.RADIO);
		queryRadio.setText("Documents matching the search query");
		selectionRadio = new Button(area, SWT.RADIO);
		selectionRadio.setText("Selected documents / custom filter");
		new Label(area, SWT.NONE).setText("Filter:");
		filterText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		filterText.setLayoutData(GridDataBuilder.defaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(520, 60).create());
		// The query radio is chosen in search query mode or when there is no filter. For example,
		// mode SELECTION with filter "" still starts on the query.
		boolean useQuery = searchQueryMode || filter.isEmpty();
		queryRadio.setSelection(useQuery);
		selectionRadio.setSelection(!useQuery);
		filterText.setText(useQuery ? (queryContext.isEmpty() ? "{}" : queryContext) : filter);
		// SWT sends Selection to both the newly selected and the deselected radio, so each
		// listener acts only when its own button is on. Switching replaces whatever the user
		// typed.
		queryRadio.addListener(SWT.Selection, e -> {
			if (queryRadio.getSelection()) {
				filterText.setText(queryContext.isEmpty() ? "{}" : queryContext);
			}
		});
		selectionRadio.addListener(SWT.Selection, e -> {
			if (selectionRadio.getSelection()) {
				filterText.setText(selectionFilter);
			}
		});
		// Called last so the update controls sit below the filter in the one-column grid.
		createExtraArea(area);
		return area;
	}

	/** The update text and the upsert and multi boxes. */
	protected void createExtraArea(Composite area) {
		new Label(area, SWT.NONE).setText("Update:");
		updateText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		updateText.setLayoutData(GridDataBuilder.defaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(520, 100).create());
		updateText.setText(update);
		upsertButton = new Button(area, SWT.CHECK);
		upsertButton.setText("Upsert (insert a document when none matches)");
		multiButton = new Button(area, SWT.CHECK);
		multiButton.setText("Multi (update all matching documents)");
		// Multi starts checked and upsert starts unchecked.
		multiButton.setSelection(true);
	}

	@Override
	protected void okPressed() {
		// Both texts are checked before any field is written, so a syntax error leaves the earlier
		// values in place and keeps the dialog open.
		try {
			validator.validateJson(filterText.getText());
			if (updateText != null) {
				validator.validateJson(updateText.getText());
			}
		} catch (JsonSyntaxException e) {
			Dialogs.openError(getShell(), title, "Invalid JSON: " + e.getMessage() + " at line " + e.getLine() + ", col " + e.getColumn());
			return;
		}
		filter = filterText.getText();
		// Skipped when a subclass's createExtraArea made no update text, which leaves update,
		// upsert and multi as they were.
		if (updateText != null) {
			update = updateText.getText();
			upsert = upsertButton.getSelection();
			multi = multiButton.getSelection();
		}
		super.okPressed();
	}

	public String getFilter() {
		return filter;
	}

	public String getUpdate() {
		return update;
	}

	public boolean isUpsert() {
		return upsert;
	}

	public boolean isMulti() {
		return multi;
	}
}
