/*
 * Menu action that asks the tab manager to split the clicked tab with SWT.VERTICAL; the context
 * menu attaches it to the item labelled "Split Horizontally".
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SplitHorizontallyAction extends SelectionAdapter {
        private final TabContextMenuListener parent;
        private final ClosableTabItem tabItem;

        SplitHorizontallyAction(TabContextMenuListener parent, ClosableTabItem tabItem) {
            this.parent = parent;
            this.tabItem = tabItem;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            parent.tabGroup.splitTab(tabItem, SWT.VERTICAL);
        }
    }
