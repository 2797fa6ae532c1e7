/*
 * Loads database statistics through serverSession.load and shows the returned document, changed
 * only in its name, as an expanded tree. The success and failure callbacks queue their UI work on
 * the captured Display and do nothing once it is disposed. A refresh is refused with a dialog
 * while busy is set.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class DatabaseStatsPage extends BasePage2 {
    public DatabaseStatsPage(final Composite parent, final MainWindow masterPanel,
                             final DatabaseConnection serverSession) {
        super(parent, masterPanel, serverSession);
        titleItem.setText("Database Statistics");
    }

    @Override
    public void refresh() {
        if (busy) {
            Dialogs.openInformation(getShell(), "Busy", "Previous operation still running!");
            return;
        }
        final Display display = getDisplay();
        // Unlike the collection statistics page, this call passes no rename listener and applies
        // no size formatting.
        serverSession.load(statsTarget, stats -> {
            if (display.isDisposed()) {
                return null;
            }
            display.asyncExec(() -> {
                clearContents();
                ComparedField result = new ComparedField(stats);
                result.setServerVersion(serverSession.getServerVersion());
                result.setTarget(statsTarget);
                stats.setName("(1) {database stats}");
                showResult(result, false);
            });
            return null;
        }, s -> {
            if (display.isDisposed()) {
                return null;
            }
            display.asyncExec(() -> setStatus("Database Statistics", s));
            return null;
        });
        setStatus("Reading statistics", true, false);
        refreshing = false;
    }

    @Override
    public void showResult(final ComparedField result, final boolean pinned) {
        // Ignores results that arrive after the page is disposed.
        if (isDisposed()) {
            return;
        }
        super.showResult(result, pinned);
        contextNode.getTreeView().getTreeViewer().expandAll();
    }
}
