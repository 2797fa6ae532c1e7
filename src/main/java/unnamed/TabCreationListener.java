/*
 * Lets each created tab's setup hand back its own cleanup, so the two stay paired for every tab.
 */
package unnamed;

import org.eclipse.swt.events.DisposeListener;

/**
 * Told about each new tab of an EditorTabManager; returns the listener to run when that tab is
 * disposed.
 */
public interface TabCreationListener {
    DisposeListener tabCreated(ClosableTabItem tab);
}
