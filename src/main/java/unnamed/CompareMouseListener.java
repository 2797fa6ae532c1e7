/*
 * Double-click handler for the compare fields table: getItem at the click point returns null when
 * no row is under it, and only then a new field is added.
 */
package unnamed;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

/** A double click below the last row of the compare fields table adds a row. */
class CompareMouseListener extends MouseAdapter {
    final CompareConfigDialog dialog;

    CompareMouseListener(CompareConfigDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        // Double clicks on an existing row are left alone by this listener.
        if (dialog.compareFieldTable.getItem(new Point(e.x, e.y)) == null) {
            dialog.addCompareField();
        }
    }
}
