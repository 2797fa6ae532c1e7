/*
 * Adds a match field row on a double click over empty table space.
 */
package unnamed;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

/** A double click below the last row of the match fields table adds a row. */
class MatchTableMouseListener extends MouseAdapter {
    final CompareConfigDialog dialog;

    MatchTableMouseListener(CompareConfigDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        // getItem returns null when the point hits no row, so a double click on an existing row
        // adds nothing.
        if (dialog.matchFieldTable.getItem(new Point(e.x, e.y)) == null) {
            dialog.addMatchField();
        }
    }
}
