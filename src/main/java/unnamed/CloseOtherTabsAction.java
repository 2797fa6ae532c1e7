/*
 * Menu action that disposes every closable tab except the clicked one.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloseOtherTabsAction extends SelectionAdapter {
        private final TabContextMenuListener parent;
        private final ClosableTabItem tabItem;

        CloseOtherTabsAction(TabContextMenuListener parent, ClosableTabItem tabItem) {
            this.parent = parent;
            this.tabItem = tabItem;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            // Iterates the manager's getAllTabs list, unlike close-all and close-to-right, which
            // use only this folder's getTabs.
            for (ClosableTabItem i : parent.tabGroup.getAllTabs()) {
                if (i != tabItem && i.getShowClose()) {
                    i.dispose();
                }
            }
        }
    }
