/*
 * A wizard page that shows the databases and collections of a dump folder as a checkbox tree. When
 * the page becomes visible it builds DumpDatabaseNode and DumpCollectionNode children under a
 * DumpServerNode from the folder page's entries, skipping oplog entries. Each check change is
 * written to the node, and then every check and gray state is redrawn from the nodes' TriState
 * selections. The other methods walk the same tree to report what is selected, and the page counts
 * as complete only while at least one node is selected.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The databases and collections of the chosen mongodump folder, each with a check box: the checked
 * ones are restored.
 */
public class BsonCollectionsPage extends BasePage {

    /**
     * Shared wizard state: folderPage supplies the location and the entries, and extraOptionsPage
     * is the next page.
     */
    final ImportWizard state;
    /**
     * Null until the page is first shown; all() treats null as an empty tree, so before then the
     * getters return empty streams.
     */
    private DumpServerNode root;
    private CheckboxTreeViewer viewer;

    public BsonCollectionsPage(ImportWizard state) {
        super("Select collections", "Select the databases and collections to import", null);
        this.state = state;
    }

    @Override
    protected void createContent(Composite composite) {
        viewer = new CheckboxTreeViewer(composite, SWT.BORDER);
        viewer.getTree().setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        // Elements and children both come from DumpTreeNode.getChildren, so the root itself is
        // never shown, only its databases and what lies below them.
        viewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                return ((DumpTreeNode) input).getChildren().toArray();
            }

            @Override
            public Object[] getChildren(Object parent) {
                return ((DumpTreeNode) parent).getChildren().toArray();
            }

            @Override
            public Object getParent(Object element) {
                return ((DumpTreeNode) element).getParent();
            }

            @Override
            public boolean hasChildren(Object element) {
                return !((DumpTreeNode) element).getChildren().isEmpty();
            }
        });
        viewer.setLabelProvider(new ColumnLabelProvider());
        // showChecks redraws every node from the model after the change, not only the clicked
        // element.
        viewer.addCheckStateListener(e -> {
            ((DumpTreeNode) e.getElement()).setSelected(e.getChecked());
            showChecks();
            // Completion follows the selection, so unchecking everything stops the user from
            // moving on.
            setPageComplete(getSelectedNodes().findAny().isPresent());
        });
        // Marked complete before any tree exists; the check listener recomputes it after each
        // change.
        setPageComplete(true);
    }

    /**
     * Builds the tree of the folder page's entries (a new tree when the folder changed), all checked.
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            ExportTarget path = state.folderPage.getLocation();
            // Rebuilding only when the location changes keeps the user's checks while they go back
            // and forth without picking another folder; a different path discards them.
            if (root == null || !root.getPath().equals(path)) {
                root = new DumpServerNode(path);
                Map<String, DumpDatabaseNode> databases = new LinkedHashMap<>();
                for (DumpEntry entry : state.folderPage.folderEntries) {
                    if (!entry.isOplog()) {
                        // computeIfAbsent creates each database node once, on its first entry, and
                        // LinkedHashMap keeps entry order; the new collection node is not stored
                        // here, only handed its database node as parent.
                        new DumpCollectionNode(databases.computeIfAbsent(entry.getDatabaseName(), name -> new DumpDatabaseNode(root, name)), entry);
                    }
                }
                // setInput on the new root replaces the items of the old tree.
                viewer.setInput(root);
                viewer.expandAll();
                showChecks();
            }
        }
        super.setVisible(visible);
    }

    private void showChecks() {
        all(root).forEach(node -> {
            // PARTIAL shows as checked and grayed, TRUE as checked, and FALSE as unchecked.
            viewer.setChecked(node, node.getSelection() != TriState.FALSE);
            viewer.setGrayed(node, node.getSelection() == TriState.PARTIAL);
        });
    }

    private static Stream<DumpTreeNode> all(DumpTreeNode node) {
        // Depth-first pre-order with the root left out: for root → db1 → (c1, c2) the stream is
        // db1, c1, c2.
        return node == null ? Stream.empty() : node.getChildren().stream().flatMap(c -> Stream.concat(Stream.of(c), all(c)));
    }

    /**
     * Every collection of the folder.
     */
    public Stream<DumpCollectionNode> getAllCollections() {
        return all(root).filter(n -> n instanceof DumpCollectionNode).map(n -> (DumpCollectionNode) n);
    }

    /**
     * What to restore, as few nodes as possible: the fully checked databases and the checked
     * collections of the others.
     */
    public Stream<DumpTreeNode> getSelectedNodes() {
        // A TRUE node is kept when it is a database or its parent is not TRUE; e.g. db1 TRUE with
        // c1 and c2 TRUE yields only db1, while db2 PARTIAL with c3 TRUE yields only c3.
        return all(root).filter(n -> n.getSelection() == TriState.TRUE
                && (n instanceof DumpDatabaseNode || n.getParent().getSelection() != TriState.TRUE));
    }

    public Stream<DumpDatabaseNode> fullySelectedDatabases() {
        return all(root).filter(n -> n instanceof DumpDatabaseNode && n.getSelection() == TriState.TRUE).map(n -> (DumpDatabaseNode) n);
    }

    public boolean isAllSelected() {
        // allMatch is true on an empty stream, so the null test keeps an unbuilt page from
        // counting as all selected.
        return root != null && all(root).allMatch(n -> n.getSelection() == TriState.TRUE);
    }

    @Override
    public String getValidationError() {
        // Returns an empty string when at least one node would be restored.
        return getSelectedNodes().findAny().isPresent() ? "" : "Please select at least one database or collection.";
    }

    @Override
    public IWizardPage getPreviousPage() {
        return state.folderPage;
    }

    @Override
    public IWizardPage getNextPage() {
        return state.extraOptionsPage;
    }
}
