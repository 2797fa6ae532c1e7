/*
 * Shows the properties of one named index as an expanded tree and supplies a colour for that
 * index. refresh delegates loading to OperationLoader, passing the session, target, rename
 * listener, index name and the page itself. getColor asks the session's colour mapper using the
 * database, prefix and index name together.
 */
package unnamed;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

public class IndexPropertiesPage extends BasePage2 implements ColorProvider {
    protected String indexName;

    public IndexPropertiesPage(final Composite parent, final MainWindow masterPanel,
                               final DatabaseConnection serverSession, final String indexName) {
        super(parent, masterPanel, serverSession);
        this.indexName = indexName;
        titleItem.setText("Index Properties: " + indexName);
    }

    @Override
    public void refresh() {
        if (busy) {
            Dialogs.openInformation(getShell(), "Busy", "Previous operation still running!");
            return;
        }
        OperationLoader.load(serverSession, statsTarget, renameListener, indexName, this);
        setStatus("Reading index properties", true, false);
        refreshing = false;
    }

    @Override
    public void showResult(final ComparedField result, final boolean pinned) {
        // Results that arrive after disposal are ignored.
        if (isDisposed()) {
            return;
        }
        super.showResult(result, pinned);
        contextNode.getTreeView().getTreeViewer().expandAll();
    }

    @Override
    public Color getColor() {
        // The colour is keyed by database and prefix as well as by index name.
        return serverSession.getColorMapper().getIndexColor(getDatabase(), getPrefix(), indexName);
    }
}
