package unnamed;

import org.eclipse.swt.widgets.Shell;

/**
 * The JSON editor for a new document: Validate checks the text, Add Document inserts it.
 */
public class InsertDocumentDialog extends JsonEditorDialog {

	private String documentJson = "";

	public InsertDocumentDialog(Shell parentShell, JsonValidator validator) {
		super(parentShell, validator, 2);
		setTitle("Insert Document");
		setOkLabel("Add Document");
		setContent("{\n    \n}");
	}

	@Override
	protected void okPressed() {
		documentJson = getContent();
		super.okPressed();
	}

	public String getDocumentJson() {
		return documentJson;
	}
}
