/*
 * Has a single method, so a lambda from folder to listener can stand in for it.
 */
package unnamed;

import org.eclipse.swt.events.SelectionListener;

/**
 * Makes a selection listener for each tab folder of an EditorTabManager.
 */
public interface SelectionListenerFactory {
    SelectionListener apply(DecoratedTabFolder folder);
}
