/*
 * Tab folder that belongs to an EditorTabManager and returns its items as ClosableTabItem. Its
 * constructor adds it to the manager's folder list and resource tracker, and attaches a dispose
 * listener that takes it off that list again. During a tab drag, computeDropIndex turns a pointer
 * position into an insertion index and stores a drop point. paintIndicator then draws a marker at
 * that point until clearDropIndicator resets it. focusTab tells the manager which tab holds the
 * keyboard focus.
 */
package unnamed;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class DecoratedTabFolder extends CTabFolder implements Activatable {
    private static int instanceCount = 0;
    /**
     * Taken from a static counter, so each folder gets the next number for toString.
     */
    private final int instanceId = instanceCount++;
    protected final EditorTabManager manager;
    /**
     * While true, onTabRemoved leaves this folder in place even when it has no tabs.
     */
    protected boolean keepOpen = false;

    /**
     * Height of the tab the last drop point was computed against; paintIndicator uses it as the
     * marker height.
     */
    protected int indicatorHeight;
    /**
     * Bottom-left or bottom-right corner of the target tab; null means no marker is drawn.
     */
    protected Point dropPoint = null;

    protected DecoratedTabFolder(EditorTabManager manager, Composite parent, int style) {
        super(parent, style);
        this.manager = manager;
        addPaintListener(this::paintIndicator);
        manager.getResources().track(this);
        manager.folders.add(this);
        addDisposeListener(new FolderDisposeListener(this, manager));
    }

    /**
     * Draws a vertical bar with a dot at each end, centred on dropPoint.x. At scale 1 with a tab
     * height of 20 and a drop y of 30, the dots cover y 24 to 30 and 10 to 16. The bar, 2 wide,
     * runs from 13 to 27, joining the dot centres.
     */
    protected void paintIndicator(PaintEvent e) {
        if (dropPoint != null) {
            final GC gc = e.gc;
            int thk = WidgetUtils.scale(1), radius = WidgetUtils.scale(3), diam = WidgetUtils.scale(6);

            gc.setBackground(ColorFactory.getColor(255, 120, 120));
            gc.fillArc(dropPoint.x - radius, dropPoint.y - diam, 2 * radius, diam, 0, 360);
            gc.fillArc(dropPoint.x - radius, dropPoint.y - indicatorHeight, 2 * radius, diam, 0, 360);
            gc.fillRectangle(dropPoint.x - thk, dropPoint.y - indicatorHeight + diam / 2, 2 * thk, indicatorHeight - diam);
        }
    }

    /**
     * Every listener added this way is followed by a further paintIndicator registration.
     */
    @Override
    public void addPaintListener(PaintListener listener) {
        this.removePaintListener(this::paintIndicator);
        super.addPaintListener(listener);
        super.addPaintListener(this::paintIndicator);
    }

    public Point getDisplayLocation() {
        return getParent().toDisplay(getLocation());
    }

    /**
     * Returns -1 for a null point, which also clears the marker. An empty folder returns 0 with no
     * marker. A point beyond the tabs is treated as the last tab. The left half of a tab inserts
     * before it and the right half inserts after it. Example: a tab at index 2 spans x 100 to 160
     * and the point has x 140. That falls in the right half (it starts at 130), so the result is 3
     * and the marker goes at x 160.
     */
    protected int computeDropIndex(Point point) {
        Point newDrop = null;
        int dropIndex = -1;

        if (point != null) {
            if (this.getItemCount() == 0) {
                newDrop = null;
                dropIndex = 0;
            } else {
                CTabItem item = getTabAt(point);
                if (item == null)
                    item = getTabByIndex(getItemCount() - 1);

                dropIndex = indexOf(item);
                Rectangle rect = item.getBounds();
                // Where do we draw
                int thk = rect.width / 2;
                Rectangle lhs = new Rectangle(rect.x, rect.y, thk, rect.height);
                if (lhs.contains(point))
                    newDrop = new Point(rect.x, rect.y + rect.height);
                else {
                    newDrop = new Point(rect.x + rect.width, rect.y + rect.height);
                    dropIndex += 1;
                }
                indicatorHeight = rect.height;
            }
        }

        // Repaints only when the marker moves. The reference test handles the case where both are
        // null, and equals compares coordinates.
        if (dropPoint != newDrop && (dropPoint == null || !dropPoint.equals(newDrop))) {
            dropPoint = newDrop;
            this.redraw();
        }

        return dropIndex;
    }



    protected void clearDropIndicator() {
        this.dropPoint = null;
        this.redraw();
    }

    public String toString() {
        return "DTF." + instanceId;
    }

    public ClosableTabItem getSelectedTab() {
        // These casts hold only while every item in the folder is a ClosableTabItem.
        return (ClosableTabItem) super.getSelection();
    }

    public ClosableTabItem[] getTabs() {
        final CTabItem[] arr = super.getItems();
        // Reads the base class items directly, so the getItems override below does not recurse.
        return Arrays.asList(arr).stream().map(i -> (ClosableTabItem) i).collect(Collectors.toList()).toArray(new ClosableTabItem[arr.length]);
    }

    public ClosableTabItem getTabAt(Point point) {
        return (ClosableTabItem) super.getItem(point);
    }

    public ClosableTabItem getTabByIndex(int index) {
        return (ClosableTabItem) super.getItem(index);
    }


    @Override
    public void focusTab() {
        Control ctrl = Display.getCurrent().getFocusControl();
        while (ctrl != null && !ctrl.isDisposed()) {
            final ClosableTabItem item = manager.findTab(ctrl);
            if (item != null) {
                manager.setActiveTab(item);
                return;
            }
            ctrl = ctrl.getParent();
        }
        final ClosableTabItem[] tabs = getTabs();
        if (tabs.length > 0)
            manager.setActiveTab(tabs[0]);
    }

    public EditorTabManager getManager() {
        return manager;
    }

    @Override
    public CTabItem getSelection() {
        return getSelectedTab();
    }

    @Override
    public CTabItem[] getItems() {
        return getTabs();
    }

    @Override
    public CTabItem getItem(Point point) {
        return getTabAt(point);
    }

    @Override
    public CTabItem getItem(int index) {
        return getTabByIndex(index);
    }



}
