/*
 * Builds the right-click menu for the tabs of one folder. handleEvent maps the event's display
 * coordinates into the folder and finds the tab there. Only for a closable tab does it create a
 * pop-up menu, whose items each get a small action object holding this listener and the clicked
 * tab. Those actions reach the folder and the tab manager through the package-visible tabGroup and
 * tabFolder fields.
 */
package unnamed;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

class TabContextMenuListener implements Listener {
        final EditorTabManager tabGroup;
        final DecoratedTabFolder tabFolder;
        /**
         * When true, Undock stays enabled even while the manager counts only one tab.
         */
        private final boolean allowUndock;

        TabContextMenuListener(EditorTabManager tabGroup, DecoratedTabFolder tabFolder, boolean allowUndock) {
            this.tabGroup = tabGroup;
            this.tabFolder = tabFolder;
            this.allowUndock = allowUndock;
        }

        @Override
        public void handleEvent(Event event) {

            // get mouse location in tab folder coordinates
            Point point = event.display.map(null, tabFolder, new Point(event.x, event.y));
            // get the tab item at that location
            final ClosableTabItem item = tabFolder.getTabAt(point);

            // if not on a tab, or not on a closable tab, do nothing
            if (item == null || !item.getShowClose()) {
                return;
            }

            // A fresh menu is built for each event, so every enabled state reflects the tab counts
            // at the moment it opens.
            Menu menu = new Menu(item.getFolder().getShell(), SWT.POP_UP);
            ActionMenuItem close = new ActionMenuItem(menu, SWT.PUSH);
            close.setText("&Close Tab");
            close.applyDefaults();

            // MOD1 is Ctrl on Windows and Linux and Command on macOS, giving Ctrl+F4 on Windows
            // and MOD1+W elsewhere.
            if (Platform.isWindows()) {
                close.setAccelerator(SWT.MOD1 + SWT.F4);
            } else {
                close.setAccelerator(SWT.MOD1 + 'W');
            }
            // Each action captures the clicked item, so it still targets that tab if the selection
            // changes before the item is chosen.
            close.addSelectionListener(new CloseTabAction(this, item));

            ActionMenuItem closeOthers = new ActionMenuItem(menu, SWT.PUSH);
            closeOthers.setText("Close &Other Tabs");
            closeOthers.applyDefaults();
            closeOthers.addSelectionListener(new CloseOtherTabsAction(this, item));
            // Judged on the clicked tab's own folder, although the action closes other tabs from
            // the manager's full list.
            closeOthers.setEnabled(item.getFolder().getItemCount() > 1);

            ActionMenuItem closeToRight = new ActionMenuItem(menu, SWT.PUSH);
            closeToRight.setText("Close Tabs to The &Right");
            closeToRight.applyDefaults();
            closeToRight.addSelectionListener(new CloseTabsToRightAction(this, item));
            // Enabled only when some tab follows the clicked one: with 4 tabs and the item at
            // index 2, 4 > 3 enables it; at index 3, 4 > 4 does not.
            closeToRight.setEnabled(tabFolder.getItemCount() > tabFolder.indexOf(item) + 1);

            ActionMenuItem closeAll = new ActionMenuItem(menu, SWT.PUSH);
            closeAll.setText("Close &All Tabs");
            closeAll.applyDefaults();
            closeAll.addSelectionListener(new CloseAllTabsAction(this));
            // Needs at least two tabs in this folder.
            closeAll.setEnabled(tabFolder.getItemCount() > 1);

            new MenuItem(menu, SWT.SEPARATOR);

            MenuItem splitH = new ActionMenuItem(menu, SWT.PUSH);
            splitH.setText("Split &Vertically");
            splitH.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/application_tile_horizontal.png"));
            splitH.addSelectionListener(new SplitVerticallyAction(this, item));
            // Both split items need at least two tabs in this folder.
            if (tabFolder.getItemCount() < 2) {
                splitH.setEnabled(false);
            }

            MenuItem splitV = new ActionMenuItem(menu, SWT.PUSH);
            splitV.setText("Split &Horizontally");
            splitV.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/application_tile_vertical.png"));
            splitV.addSelectionListener(new SplitHorizontallyAction(this, item));
            if (tabFolder.getItemCount() < 2) {
                splitV.setEnabled(false);
            }

            ActionMenuItem undock = new ActionMenuItem(menu, SWT.PUSH);
            undock.setText("Undock");
            undock.applyDefaults();
            undock.addSelectionListener(new UndockTabAction(this, item));
            // More than one tab across the manager, or allowUndock, enables Undock.
            undock.setEnabled(tabGroup.countTabs() > 1 || allowUndock);

            new MenuItem(menu, SWT.SEPARATOR);

            MenuItem move = new ActionMenuItem(menu, SWT.PUSH);
            move.setText("&Move Tab to The Front");
            move.setImage(ImageLoader.getImage("/t3/utils/blank-16x16.png"));
            move.addSelectionListener(new MoveTabToFrontAction(this, item));

            new MenuItem(menu, SWT.SEPARATOR);

            MenuItem rename = new ActionMenuItem(menu, SWT.PUSH);
            rename.setText("Re&name Tab...");
            rename.setImage(ImageLoader.getImage("/t3/utils/blank-16x16.png"));
            rename.addSelectionListener(new RenameTabAction(this, menu, item));

            // Picking a colour calls the clicked tab's setColor.
            ColorMenus.addColorMenu(menu, (Consumer<Color>) item::setColor, null);

            WidgetUtils.configureMenu(menu);
        }
    }
