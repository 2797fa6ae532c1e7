/*
 * A functional interface that, given a tab folder, returns the paint listener to attach to it.
 */
package unnamed;

import org.eclipse.swt.events.PaintListener;

/**
 * Makes a paint listener for each tab folder of an EditorTabManager.
 */
public interface PaintListenerFactory {
    PaintListener apply(DecoratedTabFolder folder);
}
