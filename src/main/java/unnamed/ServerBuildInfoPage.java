/*
 * Requests the server's build information through the session's build-info object and shows it as
 * an expanded tree. Both callbacks queue their UI work on the captured Display and do nothing once
 * it is disposed. On failure an error is shown and the page is emptied.
 */
package unnamed;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class ServerBuildInfoPage extends BasePage2 {
    public ServerBuildInfoPage(final Composite parent, final MainWindow masterPanel,
                               final DatabaseConnection serverSession) {
        super(parent, masterPanel, serverSession);
        titleItem.setText("Server Build Info");
    }

    @Override
    public void refresh() {
        if (busy) {
            Dialogs.openInformation(getShell(), "Busy", "Previous operation still running!");
            return;
        }
        final Display display = getDisplay();
        // Unlike the statistics pages, the result already arrives as a ComparedField and is shown
        // directly.
        serverSession.getBuildInfo().load(serverSession, result -> {
            if (display.isDisposed()) {
                return;
            }
            display.asyncExec(() -> {
                clearContents();
                showResult(result, false);
            });
        }, s -> {
            if (display.isDisposed()) {
                return;
            }
            display.asyncExec(() -> {
                showError("Server Build Info", s);
                clearContents();
            });
        });
        setStatus("Reading server build info", true, false);
        refreshing = false;
    }

    @Override
    public void showResult(final ComparedField result, final boolean pinned) {
        // Results arriving after the page is closed are ignored.
        if (isDisposed()) {
            return;
        }
        super.showResult(result, pinned);
        contextNode.getTreeView().getTreeViewer().expandAll();
    }
}
