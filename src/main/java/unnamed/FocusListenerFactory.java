/*
 * Builds the focus listener attached to each tab folder of an EditorTabManager.
 */
package unnamed;

import org.eclipse.swt.events.FocusListener;

/**
 * Makes a focus listener for each tab folder of an EditorTabManager.
 */
public interface FocusListenerFactory {
    FocusListener apply(DecoratedTabFolder folder);
}
