/*
 * Mouse listener that disposes a closable tab when it is pressed with the middle button; presses
 * off a tab, or on a tab without a close button, do nothing.
 */
package unnamed;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

class MiddleClickCloseListener extends MouseAdapter {
        private final EditorTabManager tabGroup;
        private final DecoratedTabFolder tabFolder;

        MiddleClickCloseListener(EditorTabManager tabGroup, DecoratedTabFolder tabFolder) {
            this.tabGroup = tabGroup;
            this.tabFolder = tabFolder;
        }

        @Override
        public void mouseDown(MouseEvent e) {
            if (e.button == 2) { // middle button
                // Event coordinates go straight to getTabAt, whereas the context menu listener
                // first maps display coordinates into the folder.
                Point point = new Point(e.x, e.y);
                ClosableTabItem tab = tabFolder.getTabAt(point);
                if (tab != null && tab.getShowClose()) {
                    tab.dispose();
                }
            }
        }
    }
