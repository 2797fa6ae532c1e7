/*
 * Lets a table column edit a ComparisonNode's index type through a read-only combo box. getValue
 * maps the node's stored value to a combo position: integer 1 maps to 0, integer -1 maps to 1, and
 * a matching type name at position 2 or later maps to that position. Any other value falls back to
 * 0. setValue turns the chosen position back into the type string, hands node and string to the
 * injected setter, and then refreshes the row.
 */
package unnamed;

import java.util.function.BiConsumer;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;

public class IndexTypeEditingSupport extends EditingSupport {
	/**
	 * Positions matter: getValue treats entries 0 and 1 as the integer directions 1 and -1, and
	 * searches only from entry 2 for names.
	 */
	private static final String[] indexTypes = new String[] {
			"ascending", "descending", "hashed", "text", "2dsphere", "2d", "geoHaystack"
	};

	/**
	 * The viewer we are using.
	 */
	private final TableViewer viewer;

	private final BiConsumer valueSetter;

	public IndexTypeEditingSupport(TableViewer viewer, BiConsumer valueSetter) {
		super(viewer);
		this.viewer = viewer;
		this.valueSetter = valueSetter;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return new ComboBoxCellEditor(viewer.getTable(), indexTypes, SWT.DROP_DOWN | SWT.READ_ONLY);
	}

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		if (element != null && element instanceof ComparisonNode) {
			ComparisonNode comparisonNode = (ComparisonNode) element;
			Object value = comparisonNode.getValue();
			if (value.equals(new Integer(1))) {
				return 0;
			} else if (value.equals(new Integer(-1))) {
				return 1;
			} else {
				// Example: a stored value of "text" matches at k = 3, so the combo opens on
				// "text".
				for (int k = 2; k < indexTypes.length; k++) {
					if (value.equals(indexTypes[k])) {
						return k;
					}
				}
				return 0;
			}

		}
		return 0;
	}

	@Override
	protected void setValue(Object element, Object newValue) {
		if (element != null && element instanceof ComparisonNode) {
			ComparisonNode comparisonNode = (ComparisonNode) element;
			Integer index = (Integer) newValue;
			// The setter always receives the name, so picking entry 0 passes "ascending" and never
			// the integer 1 that getValue also recognises.
			this.valueSetter.accept(comparisonNode, indexTypes[index]);
			viewer.update(element, null);
		}
	}
}
