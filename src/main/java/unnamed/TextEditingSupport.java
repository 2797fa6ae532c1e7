/*
 * Gives every row of a table column the same TextCellEditor, created once on the viewer's table.
 * Subclasses supply canEdit, getValue and setValue.
 */
package unnamed;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

/**
 * Base for a table column edited as plain text; subclasses say which rows can be edited and how the
 * text is read and stored.
 */
public abstract class TextEditingSupport extends EditingSupport {

	private final TextCellEditor editor;

	public TextEditingSupport(TableViewer viewer) {
		super(viewer);
		editor = new TextCellEditor(viewer.getTable());
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return editor;
	}
}
