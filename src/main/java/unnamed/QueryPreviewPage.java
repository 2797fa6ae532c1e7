/*
 * Shows a stored query read-only: a one-line shell-style find expression above a tree of the
 * query's result documents, plus host, target, user and collection fields in the header. The
 * constructor builds the expression text, createContents lays out the widgets, and refresh
 * re-displays the stored query without a server call, since the base page gets no session.
 */
package unnamed;

import com.google.common.base.Strings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class QueryPreviewPage extends BasePage2 {
    protected ComparedField query = null;
    protected Text queryText;

    public QueryPreviewPage(final Composite parent, final MainWindow masterPanel, final ComparedField query) {
        super(parent, masterPanel, null);
        this.query = query;
        // Builds db.<collection>.find(query[, projection]) followed by optional sort, skip and
        // limit calls; for collection users, query {a: 1}, empty projection, sort {b: -1}, skip 0
        // and limit 10 the text is db.users.find({a: 1}).sort({b: -1}).limit(10).
        final StringBuilder b = new StringBuilder();
        b.append("db.");
        b.append(query.getCollection());
        b.append(".find(");
        b.append(query.getQueryString());
        if (!Strings.isNullOrEmpty(query.getProjection())) {
            b.append(", ");
            b.append(query.getProjection());
        }
        b.append(')');
        if (!Strings.isNullOrEmpty(query.getSort())) {
            b.append(".sort(");
            b.append(query.getSort());
            b.append(')');
        }
        // Zero or negative skip and limit values leave their call out.
        if (query.getSkip() > 0) {
            b.append(".skip(");
            b.append(query.getSkip());
            b.append(')');
        }
        if (query.getLimit() > 0) {
            b.append(".limit(");
            b.append(query.getLimit());
            b.append(')');
        }
        // queryText is assigned only in createContents, so it must exist by this point. Each run
        // of CR and LF characters is removed, not replaced by a space, so "{a: 1,\n b: 2}" becomes
        // "{a: 1, b: 2}".
        queryText.setText(b.toString().replaceAll("(\\r|\\n|\\r\\n)+", ""));
    }

    @Override
    protected void createContents() {
        setLayout(GridLayoutBuilder.fillDefaults().numColumns(1).equalWidth(false).margins(0, 0).spacing(0, 0).extendedMargins(0, 0, 0, 0).create());
        createHeader();
        // Widgets fill the one-column grid in creation order: header, then the read-only query
        // line, then the result tree, which alone grabs extra vertical space.
        final Composite titleArea = new Composite(this, SWT.NONE);
        titleArea.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
        titleArea.setLayout(GridLayoutBuilder.fillDefaults().numColumns(1).equalWidth(false).spacing(0, 5).extendedMargins(0, 0, 0, 0).create());
        this.queryText = new Text(titleArea, SWT.BORDER);
        queryText.setEditable(false);
        queryText.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
        contextNode = new ContextNode(this, this, treeStyle, null, masterPanel.controller.getViewOptions());
        contextNode.init(true);
        contextNode.setTreeListener(treeListener);
        contextNode.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).create());
        initResultView();
        finishContents();
    }

    @Override
    public void refresh() {
        showResult(query, false);
    }

    @Override
    public void showResult(final ComparedField result, final boolean pinned) {
        if (isDisposed()) {
            return;
        }
        DocumentList node = result.getResultNode();
        node.setName(result.getCollection());
        node.setVisible(false);
        contextNode.setDocumentList(node);
        contextNode.getTreeView().getTreeViewer().expandAll();
        hostText.setText(result.getHost());
        databaseText.setText(result.getTarget());
        // A user name from the page wins over the one in the result; when both are empty the user
        // label and text are excluded from the layout.
        if (!getUserName().isEmpty()) {
            ((GridData) userLabel.getLayoutData()).exclude = false;
            ((GridData) userText.getLayoutData()).exclude = false;
            userText.setText(getUserName());
        } else if (!result.getUserName().isEmpty()) {
            userText.setText(result.getUserName());
            ((GridData) userLabel.getLayoutData()).exclude = false;
            ((GridData) userText.getLayoutData()).exclude = false;
        } else {
            ((GridData) userLabel.getLayoutData()).exclude = true;
            ((GridData) userText.getLayoutData()).exclude = true;
        }
        // A null or an empty collection hides the label and clears the text.
        if ((result.getCollection() != null) && !result.getCollection().isEmpty()) {
            collectionLabel.setVisible(true);
            collectionText.setText(result.getCollection());
        } else {
            collectionLabel.setVisible(false);
            collectionText.setText("");
        }
        // exclude and visibility changes take effect only on the next layout, so the container is
        // laid out again down through all its descendants.
        container.layout(true, true);
    }
}
