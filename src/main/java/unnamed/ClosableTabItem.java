/*
 * Tab items that own their control and can be dragged within or between folders. A move never
 * changes this item: replace builds a copy at the target folder and index, hands over the control,
 * settings and listeners, fires the onReplaced callbacks and then disposes this item with the
 * replaced flag set. The dispose listener uses that flag to tell a move from a real close, so only
 * a close runs the closing listener and disposes the control. Every dispose, of either kind,
 * queues manager.onTabRemoved on the display thread. Dragging starts from a DragDetect listener on
 * the folder, which installs display filters for MouseMove and MouseUp; on release they ask the
 * folder's manager to move or detach the tab.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A tab of an EditorTabManager. Closing it disposes its control. Moving it to another folder or
 * position recreates it there; onReplaced callbacks learn the new item.
 */
public class ClosableTabItem extends CTabItem {
    /**
     * Copied to the replacement in replace; setColor repaints the folder.
     */
    private Color color;
    /**
     * When false, dragDetected ignores drags that start on this tab.
     */
    private boolean draggable = true;
    /**
     * Runs only on a real close, never when a copy replaces this item.
     */
    private Consumer<ClosableTabItem> closingListener;
    /**
     * Kept so replace can register each listener on the copy as well.
     */
    private final List<TabCreationListener> tabListeners = new ArrayList<>();
    /**
     * Called with (old, new) before the old item is disposed; replace copies the list to the new
     * item, so later moves notify the same listeners.
     */
    private final List<BiConsumer<ClosableTabItem, ClosableTabItem>> replaceListeners = new ArrayList<>();
    /** Set while this item is disposed because a copy replaces it. */
    private boolean replaced = false;
    /**
     * Held in a field so the dispose listener can remove this exact listener instance from the
     * folder.
     */
    private final Listener dragDetect = this::dragDetected;

    /**
     * Registers the drag listener on the folder, which receives the mouse events, and the dispose
     * listener that tells a close from a replacement.
     */
    public ClosableTabItem(DecoratedTabFolder parent, int style, int index) {
        super(parent, style, index);
        // Captured now because the queued task below runs after this item is disposed, when its
        // accessors no longer work.
        final EditorTabManager manager = parent.getManager();
        parent.addListener(SWT.DragDetect, dragDetect);
        addDisposeListener(e -> {
            // A folder that is itself disposed needs no listener removed.
            if (!parent.isDisposed())
                parent.removeListener(SWT.DragDetect, dragDetect);
            // A replaced item has handed its control to the copy, so only a real close tells the
            // closing listener and disposes the control.
            if (!replaced) {
                if (closingListener != null)
                    closingListener.accept(this);
                Control ctrl = getControl();
                if (ctrl != null && !ctrl.isDisposed())
                    ctrl.dispose();
            }
            // Runs once the dispose has finished, so a folder or shell being torn down as a whole
            // is left alone.
            parent.getDisplay().asyncExec(() -> {
                // The manager may already be gone when its whole window was closed.
                if (!manager.isDisposed())
                    manager.onTabRemoved(this);
            });
        });
    }

    /**
     * Left empty so SWT permits subclassing CTabItem, which it otherwise refuses.
     */
    @Override
    protected void checkSubclass() {
    }

    public DecoratedTabFolder getFolder() {
        // The constructor only takes a DecoratedTabFolder parent, so this cast always holds.
        return (DecoratedTabFolder) getParent();
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
        // Repaints the folder so the new color shows at once.
        getFolder().redraw();
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setClosingListener(Consumer<ClosableTabItem> closingListener) {
        this.closingListener = closingListener;
    }

    /**
     * Adds the tab listener's dispose listener to this item; copies made by setFolder get it too.
     */
    public void notifyListener(TabCreationListener listener) {
        tabListeners.add(listener);
        // The listener is told about this item and returns a dispose listener, attached here;
        // because replace replays every registered listener on the copy, each copy fires its own.
        addDisposeListener(listener.tabCreated(this));
    }

    public void onReplaced(BiConsumer<ClosableTabItem, ClosableTabItem> listener) {
        replaceListeners.add(listener);
    }

    /**
     * Recreates this tab at the end of the given folder.
     */
    public void setFolder(DecoratedTabFolder folder) {
        // The item count is the gap after the last tab, so the copy is appended.
        replace(folder, folder.getItemCount());
    }

    public void moveTo(DecoratedTabFolder folder, int index) {
        replace(folder, index);
    }

    /**
     * Moves this tab inside its own folder. The index counts the gaps between the current tabs, so
     * 0 is the front and getItemCount() the end.
     */
    public void moveToIndex(int index) {
        // Example: moving B in [A, B, C, D] to the end uses index 4. The copy is inserted there,
        // giving [A, B, C, D, B'], and disposing B leaves [A, C, D, B'].
        replace(getFolder(), index);
    }

    /**
     * Builds the copy in the target folder, hands it the control and all settings, selects it,
     * tells the onReplaced listeners and then disposes this item.
     */
    private ClosableTabItem replace(DecoratedTabFolder folder, int index) {
        // Created while this item still exists, so the index counts this item too, as
        // moveToIndex's gap numbering expects.
        ClosableTabItem copy = new ClosableTabItem(folder, getStyle(), index);
        copy.setText(getText());
        copy.setImage(getImage());
        copy.setToolTipText(getToolTipText());
        copy.setShowClose(getShowClose());
        copy.setFont(getFont());
        copy.setForeground(getForeground());
        copy.color = color;
        copy.draggable = draggable;
        copy.closingListener = closingListener;
        // The data object goes over as is, so code that finds tabs by their data also finds the
        // copy.
        copy.setData(getData());
        // notifyListener also adds each listener to the copy's tabListeners, so a later move
        // passes it on again.
        tabListeners.forEach(copy::notifyListener);
        copy.replaceListeners.addAll(replaceListeners);

        Control ctrl = getControl();
        // Unlinked first so that afterwards the control belongs only to the copy.
        setControl(null);
        if (ctrl != null && !ctrl.isDisposed()) {
            // A tab's control must be a child of its folder, so a move to another folder reparents
            // the control.
            if (ctrl.getParent() != folder)
                ctrl.setParent(folder);
            copy.setControl(ctrl);
        }
        folder.setSelection(copy);

        // Runs while both items are alive, so listeners can still read the old item.
        replaceListeners.forEach(l -> l.accept(this, copy));
        // Must be set before dispose: the dispose listener reads it to skip the closing listener
        // and leave the control, which now belongs to the copy.
        replaced = true;
        dispose();
        return copy;
    }

    /**
     * Dragging a tab shows the drop marker in the folder under the pointer. Releasing over a folder
     * moves the tab there; releasing outside every window undocks it.
     */
    private void dragDetected(Event event) {
        final DecoratedTabFolder source = getFolder();
        // The folder-wide event fires for every tab, so only a drag that starts on this tab
        // continues.
        if (!draggable || source.getTabAt(new Point(event.x, event.y)) != this)
            return;

        final Display display = source.getDisplay();
        // One-element arrays let the anonymous filter keep the folder and the index from one event
        // to the next.
        final DecoratedTabFolder[] target = new DecoratedTabFolder[1];
        final int[] dropIndex = { -1 };
        Listener filter = new Listener() {
            @Override
            public void handleEvent(Event e) {
                // If the tab was closed during the drag, the filters remove themselves and stop.
                if (isDisposed()) {
                    display.removeFilter(SWT.MouseMove, this);
                    display.removeFilter(SWT.MouseUp, this);
                    return;
                }
                // Null when the pointer is over no folder, including outside every window of the
                // display.
                DecoratedTabFolder over = folderAt(display.getCursorControl());
                // Leaving a folder clears its drop marker.
                if (target[0] != null && target[0] != over && !target[0].isDisposed())
                    target[0].clearDropIndicator();
                target[0] = over;
                dropIndex[0] = over == null ? -1 : over.computeDropIndex(over.toControl(display.getCursorLocation()));

                // On release both filters are removed. Over a folder the tab moves to the computed
                // gap. With no control under the pointer, which means outside every window, the
                // tab is detached at the pointer location.
                if (e.type == SWT.MouseUp) {
                    display.removeFilter(SWT.MouseMove, this);
                    display.removeFilter(SWT.MouseUp, this);
                    if (over != null) {
                        over.clearDropIndicator();
                        // For another folder own is -2, so neither own nor own + 1 (-1) can match
                        // a gap. In the same folder, gaps own and own + 1 lie on either side of
                        // the tab and would change nothing. Example: a tab at index 2 dropped into
                        // gap 2 or 3 stays where it is, while gap 0 moves it to the front.
                        int own = over == getFolder() ? over.indexOf(ClosableTabItem.this) : -2;
                        if (dropIndex[0] >= 0 && dropIndex[0] != own && dropIndex[0] != own + 1)
                            getFolder().getManager().moveTab(ClosableTabItem.this, over, dropIndex[0]);
                    } else if (display.getCursorControl() == null) {
                        getFolder().getManager().detachTab(ClosableTabItem.this, display.getCursorLocation());
                    }
                }
            }
        };
        // Display filters see every mouse event until release, even when the pointer leaves the
        // source folder.
        display.addFilter(SWT.MouseMove, filter);
        display.addFilter(SWT.MouseUp, filter);
    }

    private static DecoratedTabFolder folderAt(Control ctrl) {
        while (ctrl != null && !(ctrl instanceof DecoratedTabFolder))
            ctrl = ctrl.getParent();
        return (DecoratedTabFolder) ctrl;
    }
}
