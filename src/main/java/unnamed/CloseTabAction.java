/*
 * Menu action that disposes the tab the context menu was opened on; it makes no closable check
 * because the menu is only built for closable tabs.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloseTabAction extends SelectionAdapter {
        private final TabContextMenuListener parent;
        private final ClosableTabItem tabItem;

        CloseTabAction(TabContextMenuListener parent, ClosableTabItem tabItem) {
            this.parent = parent;
            this.tabItem = tabItem;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            tabItem.dispose();
        }
    }
