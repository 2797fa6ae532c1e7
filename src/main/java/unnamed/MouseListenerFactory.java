/*
 * Supplies, through apply, a mouse listener for the tab folder it is given.
 */
package unnamed;

import org.eclipse.swt.events.MouseListener;

/**
 * Makes a mouse listener for each tab folder of an EditorTabManager.
 */
public interface MouseListenerFactory {
    MouseListener apply(DecoratedTabFolder folder);
}
