/*
 * Compares two collections a page at a time from a list of (source _id, target _id) pairs.
 * showDocuments fetches each pair by _id and builds a tree for each side, putting marked empty
 * placeholders where a side is missing; with compare on, it runs DocumentComparator and
 * SideMarker. Peer links set on each pair let the two trees mirror each other's expansion. Sync
 * and copy write whole documents from one collection into the other, drop the handled pairs and
 * reload the page. All database calls run on the display thread, and the connections and specs
 * must be set first.
 */
package unnamed;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TreeColumn;
import org.pmw.tinylog.Logger;

/**
 * Shows compared documents side by side, a page at a time: source documents on the left, target
 * documents on the right. Each row is a pair of _id values from the comparison; a null id means
 * the document has no match on that side. With compare on, differing fields are marked and the
 * buttons synchronize one side to the other.
 */
public class ResultsView extends Composite {

    /** Whether copies keep the receiving document's _id; both sync dialogs start from it. */
    public static boolean retainIdByDefault = true;

    /**
     * Fixed at construction: turns on marking and adds the copy and sync buttons; without it,
     * pairs are only shown side by side.
     */
    private final boolean compare;
    private DatabaseConnection sourceConnection;
    private DatabaseConnection targetConnection;
    private CollectionSpec sourceSpec;
    private CollectionSpec targetSpec;
    /**
     * Never null, because setMatchFields swaps null for an empty filter; compareFields and
     * excludedFields may stay null.
     */
    private FieldFilter matchFields = new FieldFilter();
    private FieldFilter compareFields;
    private FieldFilter excludedFields;
    private FieldMode compareOptions = FieldMode.ALL_FIELDS;
    /**
     * Pairs still listed; sync and copy remove the pairs they handle, and each page is cut from
     * this list.
     */
    private List<Pair<Object, Object>> differences = new ArrayList<>();

    /**
     * Index in differences of the page's first row, kept within the list by showDocuments.
     */
    private int offset;
    private int pageSize = 50;
    /**
     * The pairs on the current page; sourceDocs and targetDocs hold the loaded trees at the same
     * indexes, which copySelected relies on to find a selected document's pair.
     */
    private final List<Pair<Object, Object>> pageRows = new ArrayList<>();
    private final List<Document2> sourceDocs = new ArrayList<>();
    private final List<Document2> targetDocs = new ArrayList<>();

    private final TreeViewer sourceViewer;
    private final TreeViewer targetViewer;
    private final Label pageLabel;
    private final Button previousButton;
    private final Button nextButton;
    private Button syncToTargetButton;
    private Button syncToSourceButton;
    private Button copyToTargetButton;
    private Button copyToSourceButton;

    public ResultsView(Composite parent, boolean compare) {
        super(parent, SWT.NONE);
        this.compare = compare;
        setLayout(GridLayoutBuilder.fillDefaults().margins(2, 2).create());

        Composite bar = new Composite(this, SWT.NONE);
        bar.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        // Three cells for the page controls, plus four when compare adds the copy and sync
        // buttons.
        bar.setLayout(GridLayoutBuilder.fillDefaults().numColumns(compare ? 7 : 3).create());
        previousButton = new Button(bar, SWT.PUSH);
        previousButton.setText("<");
        previousButton.setToolTipText("Previous page");
        // Clamped at zero, so Previous at offset 20 with page size 50 goes to 0, not -30.
        previousButton.addListener(SWT.Selection, e -> showDocuments(Math.max(0, offset - pageSize), pageSize));
        nextButton = new Button(bar, SWT.PUSH);
        nextButton.setText(">");
        nextButton.setToolTipText("Next page");
        // updateButtons disables Next on the last page, and showDocuments would clamp an offset
        // past the end in any case.
        nextButton.addListener(SWT.Selection, e -> showDocuments(offset + pageSize, pageSize));
        pageLabel = new Label(bar, SWT.NONE);
        pageLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
        if (compare) {
            copyToTargetButton = new Button(bar, SWT.PUSH);
            copyToTargetButton.setText("Copy to Target \u2192");
            copyToTargetButton.setToolTipText("Copy the selected source document to the target");
            copyToTargetButton.addListener(SWT.Selection, e -> copySelected(EndpointRole.SOURCE));
            copyToSourceButton = new Button(bar, SWT.PUSH);
            copyToSourceButton.setText("\u2190 Copy to Source");
            copyToSourceButton.setToolTipText("Copy the selected target document to the source");
            copyToSourceButton.addListener(SWT.Selection, e -> copySelected(EndpointRole.TARGET));
            syncToTargetButton = new Button(bar, SWT.PUSH);
            syncToTargetButton.setText("Sync to Target...");
            syncToTargetButton.addListener(SWT.Selection, e -> openSyncDialog(EndpointRole.SOURCE));
            syncToSourceButton = new Button(bar, SWT.PUSH);
            syncToSourceButton.setText("Sync to Source...");
            syncToSourceButton.addListener(SWT.Selection, e -> openSyncDialog(EndpointRole.TARGET));
        }

        SashForm sash = new SashForm(this, SWT.HORIZONTAL);
        sash.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        sourceViewer = createViewer(sash, "Source");
        targetViewer = createViewer(sash, "Target");
        // Each tree mirrors expansion onto the other through the peers set in showDocuments.
        sourceViewer.addTreeListener(new PeerExpander(targetViewer));
        targetViewer.addTreeListener(new PeerExpander(sourceViewer));
        // Sets the first enabled states and the "No documents" label while the list is still
        // empty.
        updateButtons();
    }

    /**
     * Builds a three-column tree: key, value and type; documents and placeholders show blanks in
     * the value and type columns.
     */
    private TreeViewer createViewer(Composite parent, String title) {
        TreeViewer viewer = new TreeViewer(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        viewer.getTree().setHeaderVisible(true);
        viewer.getTree().setLinesVisible(true);
        TreeViewerColumn key = new TreeViewerColumn(viewer, SWT.NONE);
        key.getColumn().setText(title);
        key.getColumn().setWidth(DpiUtils.scaleX(180));
        // Built from the filters current at construction; updateLabelProviders later pushes new
        // filters and mode into it.
        key.setLabelProvider(new DiffLabelProvider(getDisplay(), matchFields, compareOptions, compareFields, excludedFields));
        TreeViewerColumn value = new TreeViewerColumn(viewer, SWT.NONE);
        value.getColumn().setText("Value");
        value.getColumn().setWidth(DpiUtils.scaleX(220));
        value.setLabelProvider(new ValueLabelProvider(this));
        TreeViewerColumn type = new TreeViewerColumn(viewer, SWT.NONE);
        type.getColumn().setText("Type");
        type.getColumn().setWidth(DpiUtils.scaleX(90));
        type.setLabelProvider(new LabelProviderBase(false, getDisplay(), null, null, null, null) {
            @Override
            public String getText(Object element) {
                // Blank for whole documents, for non-ComparisonNode elements and for nodes whose
                // side is in DiffSide.MATCHED_SIDES; a null type also shows blank.
                if (element instanceof Document2 || !(element instanceof ComparisonNode)
                        || DiffSide.MATCHED_SIDES.contains(((ComparisonNode) element).getSide())) {
                    return "";
                }
                ValueType t = ((ComparisonNode) element).getType();
                return t == null ? "" : t.toString();
            }
        });
        viewer.setContentProvider(new DocumentTreeView.Content());
        return viewer;
    }

    /** The value column: value text, blank for documents and placeholders. */
    private static final class ValueLabelProvider extends DiffLabelProvider {
        ValueLabelProvider(ResultsView view) {
            super(view.getDisplay(), view.matchFields, view.compareOptions, view.compareFields, view.excludedFields);
        }

        @Override
        public String getText(Object o) {
            if (!(o instanceof ComparisonNode) || o instanceof Document2) {
                return "";
            }
            ComparisonNode node = (ComparisonNode) o;
            // A node with no side shows its value.
            if (node.getSide() != null && DiffSide.MATCHED_SIDES.contains(node.getSide())) {
                return "";
            }
            return Escapers.JAVA_ESCAPER.escape(node.toString());
        }

        @Override
        public org.eclipse.swt.graphics.Image getImage(Object o) {
            return null;
        }
    }

    /** Expanding or collapsing a node does the same to its counterpart on the other side. */
    private static final class PeerExpander implements ITreeViewerListener {
        private final TreeViewer other;

        PeerExpander(TreeViewer other) {
            this.other = other;
        }

        @Override
        public void treeExpanded(TreeExpansionEvent event) {
            ComparisonNode peer = peerOf(event.getElement());
            if (peer != null) {
                // The peer is expanded after the current event has been handled; by then the other
                // tree may be disposed, hence the check.
                other.getControl().getDisplay().asyncExec(() -> {
                    if (!other.getControl().isDisposed()) {
                        other.setExpandedState(peer, true);
                    }
                });
            }
        }

        @Override
        public void treeCollapsed(TreeExpansionEvent event) {
            ComparisonNode peer = peerOf(event.getElement());
            if (peer != null) {
                // Collapsing acts at once, without deferral or a disposal check.
                other.setExpandedState(peer, false);
            }
        }

        private static ComparisonNode peerOf(Object element) {
            // Elements that are not ComparisonNodes, or that have no peer, leave the other tree
            // alone.
            return element instanceof ComparisonNode ? ((ComparisonNode) element).getPeer() : null;
        }
    }

    public void setSourceConnection(DatabaseConnection connection) {
        this.sourceConnection = connection;
    }

    public void setTargetConnection(DatabaseConnection connection) {
        this.targetConnection = connection;
    }

    /**
     * Both specs and both connections must be non-null before showDocuments loads anything, and
     * before sync or copy, which use them unchecked.
     */
    public void setCollectionSpecs(CollectionSpec source, CollectionSpec target) {
        this.sourceSpec = source;
        this.targetSpec = target;
    }

    public void setMatchFields(FieldFilter fields) {
        this.matchFields = fields == null ? new FieldFilter() : fields;
        updateLabelProviders();
    }

    public void setCompareFields(FieldFilter fields) {
        this.compareFields = fields;
        updateLabelProviders();
    }

    public void setExcludedFields(FieldFilter fields) {
        this.excludedFields = fields;
        updateLabelProviders();
    }

    public void setCompareOptions(FieldMode mode) {
        this.compareOptions = mode;
        updateLabelProviders();
    }

    /**
     * Only columns 0 and 1 are visited, so the type column is not touched. The trees are not
     * refreshed here, so new settings show on the next redraw, such as the next showDocuments.
     */
    private void updateLabelProviders() {
        for (TreeViewer viewer : new TreeViewer[] { sourceViewer, targetViewer }) {
            for (int i = 0; i < 2; i++) {
                Object provider = viewer.getLabelProvider(i);
                if (provider instanceof DiffLabelProvider) {
                    DiffLabelProvider p = (DiffLabelProvider) provider;
                    p.setHighlightFields(matchFields);
                    p.setSpecificFields(compareFields);
                    p.setIgnoredFields(excludedFields);
                    p.setFieldMode(compareOptions);
                }
            }
        }
    }

    /** The rows to show: (source _id, target _id) pairs, null where a side has no match. */
    public void setDifferences(List<Pair<Object, Object>> differences) {
        // Copied, so later changes to the caller's list do not reach the view; null becomes empty.
        // The page shown is not reloaded.
        this.differences = differences == null ? new ArrayList<>() : new ArrayList<>(differences);
    }

    public List<Pair<Object, Object>> getDifferences() {
        // A read-only view of the current list; a sync replaces the list, so this view does not
        // follow later syncs.
        return Collections.unmodifiableList(differences);
    }

    /**
     * Loads the rows from offset on, at most count of them, from both collections and shows them.
     * With compare on, each pair is compared and its differing fields are marked.
     */
    public void showDocuments(int offset, int count) {
        // A count of zero or less becomes one.
        this.pageSize = Math.max(1, count);
        // Clamps to 0..size-1; for example, with 120 pairs an offset of 150 becomes 119, and an
        // empty list gives 0.
        this.offset = Math.max(0, Math.min(offset, Math.max(0, differences.size() - 1)));
        pageRows.clear();
        sourceDocs.clear();
        targetDocs.clear();
        // Without both specs and both connections no rows load, and both trees are cleared.
        if (sourceSpec != null && targetSpec != null && sourceConnection != null && targetConnection != null) {
            // Example: 120 pairs, offset 100, page size 50 gives end 120, so rows 100 to 119 are
            // shown.
            int end = Math.min(differences.size(), this.offset + pageSize);
            pageRows.addAll(differences.subList(Math.min(this.offset, end), end));
            DBCollection source = collection(EndpointRole.SOURCE);
            DBCollection target = collection(EndpointRole.TARGET);
            for (Pair<Object, Object> row : pageRows) {
                // Each side is one findOne by _id; a null id or a document that no longer exists
                // gives null.
                Document2 s = load(source, row.getFirst());
                Document2 t = load(target, row.getSecond());
                if (s == null) {
                    // A missing source becomes a placeholder tagged as the source side of a
                    // target-only row, and the target tree is marked with TARGET_ONLY_TARGET_SIDE;
                    // with compare off the placeholder gets no side.
                    s = placeholder("", compare ? DiffSide.TARGET_ONLY_SOURCE_SIDE : null);
                    if (compare && t != null) {
                        t.markOnly(DiffSide.TARGET_ONLY_TARGET_SIDE);
                    }
                } else if (t == null) {
                    t = placeholder("", compare ? DiffSide.SOURCE_ONLY_TARGET_SIDE : null);
                    if (compare) {
                        s.markOnly(DiffSide.SOURCE_ONLY_SOURCE_SIDE);
                    }
                } else if (compare) {
                    // Both present and compare on: the pair is compared with the excluded-fields
                    // filter, or with an empty one when none is set, and SideMarker then marks and
                    // assigns sides.
                    DocumentComparator.compareDocuments(s, t, excludedFields == null ? new FieldFilter() : excludedFields);
                    SideMarker marker = new SideMarker(s, t);
                    marker.markSides();
                    marker.assignSides();
                }
                // The peer links are what PeerExpander follows to mirror expansion.
                s.setPeer(t);
                t.setPeer(s);
                sourceDocs.add(s);
                targetDocs.add(t);
            }
        }
        // Fresh lists are given as input, so the viewers do not share sourceDocs and targetDocs,
        // which the next page clears.
        sourceViewer.setInput(new ArrayList<>(sourceDocs));
        targetViewer.setInput(new ArrayList<>(targetDocs));
        updateButtons();
    }

    /** An empty document standing for a missing one; with a side the label names what is missing. */
    private static Document2 placeholder(String title, DiffSide side) {
        // A new empty document keyed by the _id field name and marked; with a null side, as in
        // plain view, it carries no side.
        Document2 doc = new Document2(title, "_id");
        doc.setSide(side);
        doc.setMarked(true);
        return doc;
    }

    private Document2 load(DBCollection coll, Object id) {
        if (id == null) {
            return null;
        }
        DBObject obj = coll.findOne(new BasicDBObject("_id", id));
        if (obj == null) {
            return null;
        }
        // The tree is titled with the _id as text, e.g. "42" for a numeric id.
        return BsonConverter.toTree(obj, String.valueOf(id));
    }

    private DBCollection collection(EndpointRole side) {
        CollectionSpec spec = side == EndpointRole.SOURCE ? sourceSpec : targetSpec;
        DatabaseConnection conn = side == EndpointRole.SOURCE ? sourceConnection : targetConnection;
        // A new handle is built on every call from the connection's client and the spec's names,
        // so an unset spec or connection throws here.
        return conn.getClient().getDB(spec.getDatabaseName()).getCollection(spec.getCollectionName());
    }

    private void updateButtons() {
        // Returns early on a disposed view, because SWT throws on disposed buttons.
        if (isDisposed()) {
            return;
        }
        int total = differences.size();
        previousButton.setEnabled(offset > 0);
        nextButton.setEnabled(offset + pageSize < total);
        // Example: 120 pairs, offset 100, page size 50 shows "101 - 120 of 120" and disables Next.
        pageLabel.setText(total == 0 ? "No documents" : (offset + 1) + " - " + Math.min(total, offset + pageSize) + " of " + total);
        pageLabel.getParent().layout();
        if (compare) {
            // The copy and sync buttons need at least one pair and both connections; the specs are
            // not checked here.
            boolean ready = total > 0 && sourceConnection != null && targetConnection != null;
            syncToTargetButton.setEnabled(ready);
            syncToSourceButton.setEnabled(ready);
            copyToTargetButton.setEnabled(ready);
            copyToSourceButton.setEnabled(ready);
        }
    }

    /** Counts rows with both documents, with the sending side only and with the receiving side only. */
    private int[] countRows(EndpointRole side) {
        int differing = 0;
        int sendOnly = 0;
        int receiveOnly = 0;
        // Example for side SOURCE: pairs (a,b), (c,null) and (null,d) give {1,1,1}; a pair with
        // both ids null is counted nowhere.
        for (Pair<Object, Object> row : differences) {
            Object send = side == EndpointRole.SOURCE ? row.getFirst() : row.getSecond();
            Object receive = side == EndpointRole.SOURCE ? row.getSecond() : row.getFirst();
            if (send != null && receive != null) {
                differing++;
            } else if (send != null) {
                sendOnly++;
            } else if (receive != null) {
                receiveOnly++;
            }
        }
        return new int[] { differing, sendOnly, receiveOnly };
    }

    /**
     * Shows the counts, then runs the chosen actions with a busy cursor, blocking the display
     * thread until they finish.
     */
    private void openSyncDialog(EndpointRole side) {
        int[] counts = countRows(side);
        SyncOptionsDialog dialog = new SyncOptionsDialog(getShell(), side, counts[0], counts[1], counts[2]);
        if (dialog.open() != IDialogConstants.OK_ID) {
            return;
        }
        // With no action chosen, nothing is done and no summary is shown.
        if (!dialog.isCopyDiffering() && !dialog.isCopyUnmatched() && !dialog.isRemoveSelected()) {
            return;
        }
        // An array so the lambda can return the counts; both stay zero if synchronize throws.
        int[] done = new int[2];
        BusyIndicator.showWhile(getDisplay(), () -> {
            try {
                int[] r = synchronize(side, dialog.isCopyDiffering(), dialog.isCopyUnmatched(), dialog.isRemoveSelected(),
                        dialog.isRetainIdSelected());
                done[0] = r[0];
                done[1] = r[1];
            } catch (RuntimeException ex) {
                Logger.error(ex, "Synchronization failed");
                Dialogs.openError(getShell(), "Synchronize Documents", "Synchronization failed:\n\n" + ex.getMessage());
            }
        });
        MessageDialogs.openInformation(getShell(), "Synchronize Documents",
                done[0] + StringUtils2.pluralize(" document", done[0]) + " copied, " + done[1]
                        + StringUtils2.pluralize(" document", done[1]) + " removed.");
        // Reloads at the same offset, which showDocuments clamps if the list shrank below it.
        showDocuments(offset, pageSize);
    }

    /**
     * Writes the sending side's documents to the receiving side (side SOURCE: source to target):
     * replaces the documents of differing pairs, inserts the documents with no match, removes the
     * receiving side's documents with no match. With retainId a replaced document keeps the
     * receiving document's _id; without it, it is replaced by a copy with the sender's _id. The
     * synchronized rows leave the list. Returns {copied, removed}.
     */
    public int[] synchronize(EndpointRole side, boolean copyDiffering, boolean copyUnmatched, boolean remove,
            boolean retainId) {
        // Example, side TARGET: the pair (s1, t1) sends t1 from the target collection and receives
        // it into s1 in the source collection.
        DBCollection from = collection(side);
        DBCollection to = collection(side == EndpointRole.SOURCE ? EndpointRole.TARGET : EndpointRole.SOURCE);
        int copied = 0;
        int removed = 0;
        // Unhandled rows collect here and replace differences only at the end, so an exception
        // partway leaves the list whole even though some writes are done.
        List<Pair<Object, Object>> left = new ArrayList<>();
        for (Pair<Object, Object> row : differences) {
            Object send = side == EndpointRole.SOURCE ? row.getFirst() : row.getSecond();
            Object receive = side == EndpointRole.SOURCE ? row.getSecond() : row.getFirst();
            boolean synced = false;
            if (send != null && receive != null) {
                if (copyDiffering) {
                    // A pair counts as synced even when copy returns false because the sender's
                    // document is gone; it leaves the list without being counted as copied.
                    copied += copy(from, to, send, receive, retainId) ? 1 : 0;
                    synced = true;
                }
            } else if (send != null) {
                if (copyUnmatched) {
                    copied += copy(from, to, send, null, retainId) ? 1 : 0;
                    synced = true;
                }
            } else if (receive != null && remove) {
                // Receiving-only documents are deleted by _id; getN is the number the server
                // removed, zero if the document was already gone.
                removed += to.remove(new BasicDBObject("_id", receive)).getN();
                synced = true;
            }
            if (!synced) {
                left.add(row);
            }
        }
        differences = left;
        return new int[] { copied, removed };
    }

    /** Copies one document; false when it no longer exists on the sending side. */
    private static boolean copy(DBCollection from, DBCollection to, Object sendId, Object receiveId, boolean retainId) {
        DBObject doc = from.findOne(new BasicDBObject("_id", sendId));
        if (doc == null) {
            return false;
        }
        // With retainId, the sender's document takes the receiver's _id and overwrites it in
        // place; otherwise, when the ids differ, the receiver's document is deleted first so the
        // copy under the sender's _id does not sit beside it.
        if (receiveId != null && retainId) {
            doc.put("_id", receiveId);
        } else if (receiveId != null && !receiveId.equals(sendId)) {
            to.remove(new BasicDBObject("_id", receiveId));
        }
        // An upsert by _id: it replaces the document with that _id or inserts it, which also
        // covers a sender with no match.
        to.update(new BasicDBObject("_id", doc.get("_id")), doc, true, false);
        return true;
    }

    /** Copies the document selected on the sending side to the other side, asking about its _id. */
    private void copySelected(EndpointRole side) {
        TreeViewer viewer = side == EndpointRole.SOURCE ? sourceViewer : targetViewer;
        List<Document2> docs = side == EndpointRole.SOURCE ? sourceDocs : targetDocs;
        Object selected = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
        if (!(selected instanceof ComparisonNode)) {
            MessageDialogs.openInformation(getShell(), "Copy Document", "Please select a document on the "
                    + (side == EndpointRole.SOURCE ? "source" : "target") + " side.");
            return;
        }
        ComparisonNode node = (ComparisonNode) selected;
        // A field node is traced up to its document, so selecting any part of a document picks
        // that document.
        Document2 doc = node instanceof Document2 ? (Document2) node : node.getDocument();
        // The document's position in the list gives its pair in pageRows; a selected placeholder
        // has a null send id, so the copy stops below.
        int index = docs.indexOf(doc);
        if (index < 0) {
            return;
        }
        Pair<Object, Object> row = pageRows.get(index);
        Object send = side == EndpointRole.SOURCE ? row.getFirst() : row.getSecond();
        Object receive = side == EndpointRole.SOURCE ? row.getSecond() : row.getFirst();
        if (send == null) {
            return;
        }
        // With no receiving document there is nothing to replace, so the default decides and no
        // dialog is shown.
        boolean retainId = retainIdByDefault;
        String to = side == EndpointRole.SOURCE ? "target" : "source";
        if (receive != null) {
            RetainIdDialog dialog = new RetainIdDialog(getShell(), "Copy Document",
                    null, "Replace the " + to + " document with this document?", MessageDialog.QUESTION,
                    new String[] { "Copy", "Cancel" }, 0,
                    side == EndpointRole.SOURCE ? EndpointRole.TARGET : EndpointRole.SOURCE);
            // Button 0 is Copy; any other result, including Cancel, aborts the copy.
            if (dialog.open() != 0) {
                return;
            }
            retainId = dialog.isRetainIdSelected();
        }
        DBCollection from = collection(side);
        DBCollection dest = collection(side == EndpointRole.SOURCE ? EndpointRole.TARGET : EndpointRole.SOURCE);
        copy(from, dest, send, receive, retainId);
        // The pair leaves the list whether or not copy found the document, and the page reloads at
        // the same offset.
        differences.remove(row);
        showDocuments(offset, pageSize);
    }
}
