/*
 * Builds its controls in createDialogArea and fills a three-column tree from a Document2 whose
 * nodes carry a Map of type name to count as user data. typesText and occurrences read those maps,
 * and the root's sum is the base for each field's percentage. setSource and updateScanState keep
 * the scan bar in step with the scanner, and updateScanState polls every 200 ms while a scan runs.
 * refresh scans again only when this object is also a SchemaScanListener. close always cancels the
 * scanner.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Tree;

/**
 * A dialog showing a schema tree: each field with the types it has and in how many documents.
 * When a scanner reports what it scans (setSource), the bar above the tree scans again, a number
 * of documents or all of them, and cancels a running scan. Delete removes the selected fields.
 * The shell exists from construction on, so a scan may report back before the dialog opens.
 */
public class DocumentViewer extends BaseDialog {

    /**
     * Package-visible because the key listener reaches the tree through it; it is null until
     * createDialogArea runs.
     */
    Tree editor;
    private TreeViewer viewer;
    private Document2 document;

    private Spinner limitSpinner;
    private Button allButton;
    private Button scanButton;
    private Button cancelButton;
    private Label statusLabel;
    /**
     * Set by Cancel Scan and cleared when refresh starts a new scan, so "Scan cancelled" shows
     * only after a cancel.
     */
    private boolean cancelRequested;

    private SchemaScanner scanner;
    private DatabaseConnection connection;
    private String database;
    private String collection;

    public DocumentViewer(Shell parent, Document2 document) {
        super(parent);
        this.document = document;
        setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MAX | SWT.APPLICATION_MODAL);
        setTitle2("Schema");
        // Calling create() here means createDialogArea has already run, with document set above,
        // by the time the constructor returns.
        create();
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, "Close", true);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(GridLayoutBuilder.swtDefaults().numColumns(1).margins(5, 5).create());

        Composite bar = new Composite(area, SWT.NONE);
        bar.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        bar.setLayout(GridLayoutBuilder.fillDefaults().numColumns(6).create());
        new Label(bar, SWT.NONE).setText("Scan the first");
        limitSpinner = new Spinner(bar, SWT.BORDER);
        // Selection 100, minimum 1, maximum Integer.MAX_VALUE, no digits, step 1, page step 100.
        limitSpinner.setValues(100, 1, Integer.MAX_VALUE, 0, 1, 100);
        new Label(bar, SWT.NONE).setText("documents");
        allButton = new Button(bar, SWT.CHECK);
        allButton.setText("&All documents");
        // Ticking All greys out the count, and setSource applies the same rule when it sets the
        // box.
        allButton.addListener(SWT.Selection, e -> limitSpinner.setEnabled(!allButton.getSelection()));
        scanButton = new Button(bar, SWT.PUSH);
        scanButton.setText("&Scan");
        scanButton.addSelectionListener(new OwnerActionListener(this));
        cancelButton = new Button(bar, SWT.PUSH);
        cancelButton.setText("&Cancel Scan");
        cancelButton.addListener(SWT.Selection, e -> {
            if (scanner != null) {
                cancelRequested = true;
                scanner.cancel();
            }
        });
        statusLabel = new Label(area, SWT.NONE);
        statusLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        viewer = new TreeViewer(area, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
        editor = viewer.getTree();
        editor.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).hint(600, 400).create());
        editor.setHeaderVisible(true);
        editor.setLinesVisible(true);
        TreeViewerColumn field = new TreeViewerColumn(viewer, SWT.NONE);
        field.getColumn().setText("Field");
        field.getColumn().setWidth(220);
        field.setLabelProvider(new TreeLabelProvider(this));
        TreeViewerColumn types = new TreeViewerColumn(viewer, SWT.NONE);
        types.getColumn().setText("Types");
        types.getColumn().setWidth(260);
        types.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return typesText(element);
            }
        });
        TreeViewerColumn count = new TreeViewerColumn(viewer, SWT.NONE);
        count.getColumn().setText("Occurrences");
        count.getColumn().setWidth(120);
        count.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                long n = occurrences(element);
                // The root's total is the base, e.g. a field in 30 of 120 documents shows "30
                // (25%)". A field with no counts shows an empty cell, and without a root total
                // only the count is shown.
                long total = occurrences(document);
                return n == 0 ? "" : total > 0 ? n + " (" + Math.round(100.0 * n / total) + "%)" : String.valueOf(n);
            }
        });
        viewer.setContentProvider(new DocumentTreeView.Content());
        editor.addKeyListener(new EditorKeyAdapter(this));
        // Runs while scanner is still null, so Scan and Cancel both start disabled.
        updateScanState();
        if (document != null) {
            showDocument(document);
        }
        return area;
    }

    /** "String 3, Int32 1": each type the field has, most frequent first, with its count. */
    static String typesText(Object element) {
        // Nodes without a Map as user data show an empty cell.
        if (!(element instanceof ComparisonNode) || !(((ComparisonNode) element).getUserData() instanceof Map)) {
            return "";
        }
        List<Map.Entry<?, ?>> entries = new ArrayList<>(((Map<?, ?>) ((ComparisonNode) element).getUserData()).entrySet());
        // Counts must be Numbers. The reversed comparator puts the largest count first, e.g.
        // {Int32=1, String=3} gives "String 3, Int32 1", and since the sort is stable, ties keep
        // the map's order.
        entries.sort(Collections.reverseOrder((a, b) -> Long.compare(((Number) a.getValue()).longValue(),
                ((Number) b.getValue()).longValue())));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<?, ?> e : entries) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(e.getKey()).append(' ').append(e.getValue());
        }
        return sb.toString();
    }

    /** The number of documents having this field (or, for the root, scanned). */
    static long occurrences(Object element) {
        if (!(element instanceof ComparisonNode) || !(((ComparisonNode) element).getUserData() instanceof Map)) {
            return 0;
        }
        long n = 0;
        // Summing the type counts gives the documents with the field, e.g. String in 3 and Int32
        // in 1 gives 4.
        for (Object v : ((Map<?, ?>) ((ComparisonNode) element).getUserData()).values()) {
            n += ((Number) v).longValue();
        }
        return n;
    }

    /** Called by the scanner as a scan starts: what it scans, so the bar can scan again. */
    void setSource(SchemaScanner scanner, DatabaseConnection connection, String database, String collection,
            int limit, boolean fullScan) {
        this.scanner = scanner;
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        // asyncExec touches the widgets only on the UI thread and lets the caller go on without
        // waiting.
        getShell().getDisplay().asyncExec(() -> {
            // The dialog may have closed before this runs, in which case nothing is updated.
            if (getShell() == null || getShell().isDisposed()) {
                return;
            }
            getShell().setText("Schema of " + database + "." + collection);
            limitSpinner.setSelection(limit);
            allButton.setSelection(fullScan);
            limitSpinner.setEnabled(!fullScan);
            updateScanState();
        });
    }

    /** Shows the bar's state and, while a scan runs, checks again a little later. */
    private void updateScanState() {
        // A disposed tree ends the timer chain, so polling stops once the dialog closes.
        if (editor == null || editor.isDisposed()) {
            return;
        }
        // With no scanner both buttons are disabled; with a finished scan only Scan is enabled.
        boolean running = scanner != null && !scanner.isDone();
        scanButton.setEnabled(scanner != null && !running);
        cancelButton.setEnabled(running);
        if (running) {
            statusLabel.setText("Scanning...");
            // Re-arms itself while the scan runs; the first check after the scan ends enables Scan
            // again.
            getShell().getDisplay().timerExec(200, this::updateScanState);
        } else if (cancelRequested) {
            statusLabel.setText("Scan cancelled");
        }
    }

    /** Shows the tree, its first level expanded. */
    public void showDocument(Document2 doc) {
        this.document = doc;
        // The document is stored even when the tree is gone, so no widget is touched after close.
        if (editor == null || editor.isDisposed()) {
            return;
        }
        viewer.setInput(doc);
        // Level 2 expands the top-level fields one step, so their sub-fields show while deeper
        // ones stay collapsed.
        viewer.expandToLevel(2);
        long total = occurrences(doc);
        statusLabel.setText(doc == null ? "" : total + StringUtils2.pluralize(" document", (int) total) + " scanned");
        updateScanState();
    }

    /** Scans again with the bar's settings, or else redraws the tree. */
    public void refresh() {
        // A new scan needs a finished previous scan and the listener role; otherwise, including
        // during a scan, the tree is only redrawn.
        if (scanner != null && scanner.isDone() && this instanceof SchemaScanListener) {
            cancelRequested = false;
            // Reuses the connection, database and collection saved by setSource, with the bar's
            // current count and All setting.
            scanner.scanSchemaAsync(connection, database, collection, limitSpinner.getSelection(),
                    allButton.getSelection(), (SchemaScanListener) this);
        } else if (viewer != null) {
            viewer.refresh();
        }
    }

    /** Takes the selected fields out of the tree. */
    public void deleteSelectedItems() {
        // Each selected node is detached from its parent; nodes whose parent is not a Container
        // stay in place.
        for (Object o : ((IStructuredSelection) viewer.getSelection()).toList()) {
            ComparisonNode node = (ComparisonNode) o;
            if (node.getParent() instanceof Container) {
                ((Container) node.getParent()).removeChild(node);
            }
        }
        // One refresh after all removals; the counts of the fields that remain are not recomputed.
        viewer.refresh();
    }

    @Override
    public boolean close() {
        // The scanner is cancelled whether it is running or already done.
        if (scanner != null) {
            scanner.cancel();
        }
        return super.close();
    }
}
