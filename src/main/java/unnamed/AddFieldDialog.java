/*
 * Sets up ValueEditDialog for a new, named field. When OK is pressed, it checks the typed name
 * against the target object. While the name is refused, it shows an error and keeps the dialog
 * open.
 */
package unnamed;

import org.eclipse.swt.widgets.Shell;

/**
 * Asks for the name, type and value of a new field of an object.
 */
public class AddFieldDialog extends ValueEditDialog {

	private EmbeddedDocument parent;

	public AddFieldDialog(Shell parentShell, QueryRenderer formatter, EditorOptions options) {
		super(parentShell, formatter, options);
	}

	public int openAdd(EmbeddedDocument parent, boolean queryOption, boolean allOption) {
		this.parent = parent;
		this.heading = "Add Field/Value";
		this.fieldName = "new_key";
		this.nameEditable = true;
		this.type = ValueType.STRING;
		this.offerQuery = queryOption;
		this.offerAll = allOption;
		return open();
	}

	/** Why the name cannot be used in the object, or null when it can. */
	static String checkName(String name, EmbeddedDocument parent, String oldName) {
		// The checks run in order and the first failure wins, so "a.b" is refused for its dot
		// before any duplicate check.
		if (name.isEmpty()) {
			return "Field names cannot be empty";
		}
		if (name.indexOf('.') >= 0) {
			return "Field names cannot contain a '.'";
		}
		if (name.startsWith("$")) {
			return "Field names cannot start with '$'";
		}
		// oldName lets a renamed field keep its own name; a null parent skips the duplicate check.
		if (parent != null && !name.equals(oldName) && parent.getChild(name) != null) {
			return "Field '" + name + "' already exists";
		}
		return null;
	}

	@Override
	protected void okPressed() {
		// The name is trimmed first, so " x " is checked as "x"; with no old name, every existing
		// field counts as a duplicate.
		String error = checkName(nameText.getText().trim(), parent, null);
		if (error != null) {
			Dialogs.openError(getShell(), heading, error);
			return;
		}
		super.okPressed();
	}
}
