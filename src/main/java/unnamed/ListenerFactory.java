/*
 * A single-method factory, usable as a lambda, that is called with a folder to build a listener
 * bound to it.
 */
package unnamed;

import org.eclipse.swt.widgets.Listener;

/**
 * Makes an untyped listener for each tab folder of an EditorTabManager.
 */
public interface ListenerFactory {
    Listener apply(DecoratedTabFolder folder);
}
