package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

/**
 * Keeps the manager's pendingTabs list ordered by most recent selection for folders of this shell,
 * then always notifies the manager.
 */
class ShellTabOrderListener extends SelectionAdapter {
        private final Shell shell;
        private final EditorTabManager tabGroup;

        ShellTabOrderListener(EditorTabManager tabGroup, Shell shell) {
            this.tabGroup = tabGroup;
            this.shell = shell;
        }

        /**
         * Sent when selection occurs in the control.
         * <p>
         * For example, on widgets that contain a list of selectable items, this event is sent when the
         * user changes the selection. When <code>widgetSelected</code> is called, the item field of the
         * event object is valid. If the receiver has the SWT.CHECK style set and the check selection
         * changes, the event object detail field contains the value SWT.CHECK. <code>widgetDefaultSelected</code>
         * is typically called when an item is double-clicked. The item field of
         * the event object is valid for default selection, but the detail field is not used. For
         * example, for tables, the default selection event shows which table item is selected when the
         * user presses <em>Enter</em>.
         * </p>
         *
         * @param e an event containing information about the selection
         */
        @Override
        public void widgetSelected(SelectionEvent e) {
            // The cast means only DecoratedTabFolder sources are handled; any other widget throws
            // ClassCastException here.
            DecoratedTabFolder folder = (DecoratedTabFolder) e.widget;
            if (folder.getShell() == shell) {
                // Removing before inserting at index 0 keeps each folder in the list at most once.
                tabGroup.pendingTabs.remove(folder);
                tabGroup.pendingTabs.add(0, folder);
            }

            // Runs for every selection, including folders from other shells that leave pendingTabs
            // untouched.
            tabGroup.selectionChanged();
        }
    }
