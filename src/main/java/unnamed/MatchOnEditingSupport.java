/*
 * Combo box editor for the Match on column. The combo index is a position in TYPES: index 0 is
 * ABSOLUTE_PATH, shown as Full path, and index 1 is N_A, shown as Field name. getValue and
 * setValue translate between a ComparisonField's pathType and that index.
 */
package unnamed;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Edits a field row's "Match on" cell: the full path from the document root, or the field name
 * at any level.
 */
class MatchOnEditingSupport extends EditingSupport {

    /**
     * This order fixes the combo indices, and getValue hardcodes N_A as 1, so the two must change
     * together.
     */
    private static final FieldPathType[] TYPES = { FieldPathType.ABSOLUTE_PATH, FieldPathType.N_A };

    private final ComboBoxCellEditor editor;

    MatchOnEditingSupport(ColumnViewer viewer) {
        super(viewer);
        String[] labels = new String[TYPES.length];
        for (int i = 0; i < TYPES.length; i++) {
            labels[i] = label(TYPES[i]);
        }
        // One read-only editor is shared by all rows; READ_ONLY keeps the choice to the listed
        // labels.
        editor = new ComboBoxCellEditor((Composite) viewer.getControl(), labels, SWT.READ_ONLY);
    }

    static String label(FieldPathType type) {
        return type == FieldPathType.N_A ? "Field name" : "Full path";
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return editor;
    }

    @Override
    protected boolean canEdit(Object element) {
        return element instanceof ComparisonField;
    }

    @Override
    protected Object getValue(Object element) {
        // Any pathType other than N_A shows as index 0, Full path.
        return ((ComparisonField) element).pathType == FieldPathType.N_A ? 1 : 0;
    }

    @Override
    protected void setValue(Object element, Object value) {
        int index = (Integer) value;
        // The combo reports -1 when nothing is chosen; an index outside TYPES leaves the field
        // unchanged.
        if (index >= 0 && index < TYPES.length) {
            ((ComparisonField) element).pathType = TYPES[index];
            // Refreshes the row so that its cell label shows the new choice.
            getViewer().update(element, null);
        }
    }
}
