/*
 * Drives a drop-down tool item: a click on its arrow pops up the attached menu just below the
 * item, while a click on the item body saves the script through the view.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

class DropdownListener extends SelectionAdapter {

    final AggregationComposite view;
    final ToolItem toolItem;
    final ToolBar toolBar;
    final Menu dropdownMenu;

    DropdownListener(AggregationComposite view, ToolItem toolItem, ToolBar toolBar, Menu dropdownMenu) {
        this.view = view;
        this.toolItem = toolItem;
        this.toolBar = toolBar;
        this.dropdownMenu = dropdownMenu;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // SWT sets detail to ARROW only when the arrow part of a drop-down tool item was clicked,
        // so any other selection falls through to the plain save.
        if (event.detail == SWT.ARROW) {
            Rectangle bounds = this.toolItem.getBounds();
            // This is the item's bottom-left corner in toolbar coordinates, so bounds (40, 2, 24,
            // 22) give (40, 24). It is mapped to display coordinates because Menu.setLocation
            // takes screen positions.
            Point point = new Point(bounds.x, bounds.y + bounds.height);
            point = this.toolBar.toDisplay(point);
            this.dropdownMenu.setLocation(point.x, point.y);
            this.dropdownMenu.setVisible(true);
        } else {
            view.saveScript();
        }
    }
}
