/*
 * ValueEditDialog set up so that only a field's name can change: openRename fills in the fields,
 * locks the type and opens the dialog, and parseValue always returns the original value. On OK the
 * trimmed name goes to AddFieldDialog.checkName; an error keeps the dialog open.
 */
package unnamed;

import org.eclipse.swt.widgets.Shell;

/**
 * Asks for a field's new name; the value is shown but not edited. A name the object already has,
 * an empty name and a name with '.' or a leading '$' are refused.
 */
public class RenameFieldDialog extends ValueEditDialog {

	private EmbeddedDocument parent;
	private String oldName;

	public RenameFieldDialog(Shell parentShell, QueryRenderer formatter, EditorOptions options) {
		super(parentShell, formatter, options);
	}

	public int openRename(EmbeddedDocument parent, String name, Object value, ValueType type, boolean queryOption, boolean allOption) {
		this.parent = parent;
		this.oldName = name;
		this.heading = "Rename Field";
		this.fieldName = name;
		this.nameEditable = true;
		this.typeLocked = true;
		this.initialValue = value;
		this.type = type;
		this.offerQuery = queryOption;
		this.offerAll = allOption;
		return open();
	}

	@Override
	protected Object parseValue(String text, ValueType chosen) {
		return initialValue;
	}

	@Override
	protected void okPressed() {
		String name = nameText.getText().trim();
		String error = AddFieldDialog.checkName(name, parent, oldName);
		if (error != null) {
			Dialogs.openError(getShell(), heading, error);
			return;
		}
		// An unchanged name counts as a cancel. For example, " age " for the field age trims to
		// "age", so nothing is renamed.
		if (name.equals(oldName)) {
			cancelPressed();
			return;
		}
		super.okPressed();
	}
}
