/*
 * Supplies the text for a table column: each ConnectionInfo's describe(true, false) result, or an
 * empty string for any other element.
 */
package unnamed;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class AddressColumnProvider extends ColumnLabelProvider {

	final ConnectionTable owner;

	AddressColumnProvider(ConnectionTable owner) {
		super();
		this.owner = owner;
	}

	@Override
	public String getText(Object element) {
		if (element != null && element instanceof ConnectionInfo) {
			return ((ConnectionInfo) element).describe(true, false);
		}
		return "";
	}

}
