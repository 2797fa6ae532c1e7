/*
 * Menu action that passes the clicked tab to the tab manager's detachTab with a null second
 * argument; the context menu enables it by tab count or allowUndock.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UndockTabAction extends SelectionAdapter {
        private final TabContextMenuListener parent;
        private final ClosableTabItem tabItem;

        UndockTabAction(TabContextMenuListener parent, ClosableTabItem tabItem) {
            this.parent = parent;
            this.tabItem = tabItem;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            parent.tabGroup.detachTab(tabItem, null);
        }
    }
