/*
 * Table viewer that keeps its focus-cell manager and exposes the viewer's protected row lookup, so
 * code outside the viewer can reach the cell for a table item and a column index.
 */
package unnamed;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

/** A table viewer that hands out the viewer cell of a table item and column. */
public class FieldTableViewer extends TableViewer {

    private TableViewerFocusCellManager focusCellManager;

    public FieldTableViewer(Table table) {
        super(table);
    }

    /**
     * Keeps the table's focus-cell manager. The manager has already attached itself to this
     * viewer when it was constructed.
     */
    public void setFocusCellManager(TableViewerFocusCellManager manager) {
        this.focusCellManager = manager;
    }

    public TableViewerFocusCellManager getFocusCellManager() {
        return focusCellManager;
    }

    /** The cell of the item in the given column, or null when the item has no row. */
    public ViewerCell getCellAt(Widget item, int column) {
        // getViewerRowFromItem is protected in the JFace viewer; this method makes it usable from
        // other classes.
        ViewerRow row = getViewerRowFromItem(item);
        return row == null ? null : row.getCell(column);
    }
}
