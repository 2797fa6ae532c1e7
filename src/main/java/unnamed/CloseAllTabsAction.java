/*
 * Menu action that disposes each closable tab of the folder the context menu belongs to.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloseAllTabsAction extends SelectionAdapter {
        private final TabContextMenuListener parent;

        CloseAllTabsAction(TabContextMenuListener parent) {
            this.parent = parent;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            for (ClosableTabItem i : parent.tabFolder.getTabs()) {
                // Tabs without a close button are left open.
                if (i.getShowClose()) {
                    i.dispose();
                }
            }
        }
    }
