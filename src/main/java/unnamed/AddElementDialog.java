/*
 * Sets up the shared value dialog to append to an array and opens it, returning the result of
 * open.
 */
package unnamed;

import org.eclipse.swt.widgets.Shell;

/**
 * Asks for the type and value of an element appended to an array; the type starts as that of the
 * array's last element.
 */
public class AddElementDialog extends ValueEditDialog {

	public AddElementDialog(Shell parentShell, QueryRenderer formatter, EditorOptions options, ValueType lastType) {
		super(parentShell, formatter, options);
		this.type = lastType;
	}

	public int openFor(ArrayField container) {
		this.heading = "Add Element";
		// The label is the index the new element will get: for an array named tags with 3
		// elements, it reads tags[3].
		this.fieldName = container.getName() + "[" + container.getElements().size() + "]";
		return open();
	}
}
