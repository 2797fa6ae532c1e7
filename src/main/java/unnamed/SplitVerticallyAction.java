/*
 * Menu action that asks the tab manager to split the clicked tab with SWT.HORIZONTAL; the context
 * menu attaches it to the item labelled "Split Vertically".
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SplitVerticallyAction extends SelectionAdapter {
        private final TabContextMenuListener parent;
        private final ClosableTabItem tabItem;

        SplitVerticallyAction(TabContextMenuListener parent, ClosableTabItem tabItem) {
            this.parent = parent;
            this.tabItem = tabItem;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            parent.tabGroup.splitTab(tabItem, SWT.HORIZONTAL);
        }
    }
