/*
 * Menu action that disposes the closable tabs after the clicked tab in the same folder.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloseTabsToRightAction extends SelectionAdapter {
        private final TabContextMenuListener parent;
        private final ClosableTabItem tabItem;

        CloseTabsToRightAction(TabContextMenuListener parent, ClosableTabItem tabItem) {
            this.parent = parent;
            this.tabItem = tabItem;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            ClosableTabItem[] tabs = parent.tabFolder.getTabs();
            // Stays -1 unless the clicked tab is found by identity in the folder's tabs.
            int index = -1;
            for (int i = 0; i < tabs.length; i++) {
                if (tabs[i]  == tabItem) {
                    index = i;
                    break;
                }
            }

            // A tab that is no longer in this folder closes nothing.
            if (index < 0) return;

            // Walks the local array, whose length does not change as tabs are disposed; for
            // example, clicking index 1 of 4 disposes indexes 2 and 3 if they are closable.
            for (int i = index + 1; i < tabs.length; i++) {
                if (tabs[i].getShowClose()) {
                    tabs[i].dispose();
                }
            }
        }
    }
