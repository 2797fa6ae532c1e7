/*
 * Table cell editing for ComparisonNode rows only. It shows the node's value as text and stores
 * back only whole integers.
 */
package unnamed;

import org.eclipse.jface.viewers.TableViewer;

public class TextEditingSupport2 extends TextEditingSupport {

	public TextEditingSupport2(TableViewer viewer) {
		super(viewer);
	}

	@Override
	protected boolean canEdit(Object element) {
		if (!(element instanceof ComparisonNode)) {
			return false;
		}
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		if (!(element instanceof ComparisonNode)) {
			return "";
		}
		Object value = ((ComparisonNode) element).getValue();
		// A null value shows as an empty cell.
		return value == null ? "" : value.toString();
	}

	@Override
	protected void setValue(Object element, Object userInputValue) {
		if (!(element instanceof ComparisonNode)) {
			return;
		}
		if (!(userInputValue instanceof String)) {
			return;
		}

		int number;
		try {
			// Example: "12" stores the Integer 12. Input such as "1.5", "abc" or "" is dropped,
			// which keeps the old value and skips the row refresh.
			number = Integer.parseInt((String) userInputValue);
		} catch (final NumberFormatException nfe) {
			return;
		}

		((ComparisonNode) element).setValue(number);
		getViewer().update(element, null);
	}
}
