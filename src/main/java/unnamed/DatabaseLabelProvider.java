/*
 * Supplies the column text for a table of RoleInfo rows: the role's database. A null database and
 * any non-RoleInfo element both show as an empty string.
 */
package unnamed;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class DatabaseLabelProvider extends ColumnLabelProvider {
	final FunctionBrowser browser;

	DatabaseLabelProvider(FunctionBrowser browser) {
		this.browser = browser;
	}

	@Override
	public String getText(Object element) {
		if (element != null && element instanceof RoleInfo) {
			String s = ((RoleInfo) element).getDatabase();
			return s == null ? "" : s;
		}
		return "";
	}

}
