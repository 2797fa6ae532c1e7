/*
 * Cell editing for the name column of a table of ComparisonField rows, with one text editor shared
 * by every row.
 */
package unnamed;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

/** Edits a field row's name as text. */
class FieldCellEditingSupport extends EditingSupport {

    private final TextCellEditor editor;

    /** A sample document whose fields the user may pick from; may be null. */
    private Document2 fieldProvider;

    FieldCellEditingSupport(ColumnViewer viewer) {
        super(viewer);
        // One text editor is made up front on the viewer's control and reused for every cell.
        editor = new TextCellEditor((Composite) viewer.getControl());
    }

    void setFieldProvider(Document2 fieldProvider) {
        this.fieldProvider = fieldProvider;
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return editor;
    }

    @Override
    protected boolean canEdit(Object element) {
        // Rows that are not ComparisonField entries are read-only.
        return element instanceof ComparisonField;
    }

    @Override
    protected Object getValue(Object element) {
        String name = ((ComparisonField) element).fieldName;
        // A field with no name yet is edited as an empty string.
        return name == null ? "" : name;
    }

    @Override
    protected void setValue(Object element, Object value) {
        ((ComparisonField) element).fieldName = String.valueOf(value).trim();
        // The name is stored trimmed, then the row is refreshed so the table shows the new value.
        getViewer().update(element, null);
    }
}
