/*
 * On a double click, asks the ignored fields table for the row under the pointer. Only when there
 * is none, as in the empty area below the rows, does it add an ignored field.
 */
package unnamed;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

/** A double click below the last row of the ignored fields table adds a row. */
class IgnoredMouseListener extends MouseAdapter {
    final CompareConfigDialog dialog;

    IgnoredMouseListener(CompareConfigDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        if (dialog.ignoredFieldTable.getItem(new Point(e.x, e.y)) == null) {
            dialog.addIgnoredField();
        }
    }
}
