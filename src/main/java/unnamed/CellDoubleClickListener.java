/*
 * Turns a double-click on the panel's viewer into a call to activateNode with the element of the
 * cell under the pointer.
 */
package unnamed;

import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

class CellDoubleClickListener extends MouseAdapter {
    final TreeContextMenu panel;
    
    CellDoubleClickListener(final TreeContextMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void mouseDoubleClick(final MouseEvent e) {
        final ViewerCell target = this.panel.viewer.getCell(new Point(e.x, e.y));
        // A click outside any cell makes getCell return null, so activateNode is still called,
        // with null, rather than skipped.
        final Object selection = (target != null) ? target.getElement() : null;
        this.panel.activateNode(selection);
    }
}
