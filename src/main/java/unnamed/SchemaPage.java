/*
 * Shows a scan's field tree with check boxes and turns the checked fields into dotted paths. The
 * scan reports through the ScanCallback methods, which only set volatile fields, and onTreeReady
 * posts setSchema to the UI thread. The tree may arrive before or after createContent builds the
 * viewer. For that reason setSchema always stores the tree first, and createContent shows any tree
 * already stored. Subclasses supply startScan.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * A wizard page listing the fields a schema scan found, each with a check box; the checked
 * fields are the ones exported. As the scan's callback it shows the tree once the scan is done.
 */
public abstract class SchemaPage extends BasePage implements ScanCallback {

    /**
     * These flags are written by the scanning thread and read on the UI thread, hence volatile.
     */
    private volatile boolean started;
    private volatile boolean cancelled;
    private volatile boolean finished;
    private volatile Document2 result;

    private CheckboxTreeViewer viewer;
    private Label statusLabel;

    protected SchemaPage() {
        super("schema", "Fields", null);
        setDescription("Choose the fields to export.");
    }

    @Override
    protected void createContent(Composite parent) {
        statusLabel = new Label(parent, SWT.NONE);
        statusLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        viewer = new CheckboxTreeViewer(parent, SWT.BORDER | SWT.MULTI);
        viewer.getTree().setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        viewer.setContentProvider(new DocumentTreeView.Content());
        viewer.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                String types = DocumentViewer.typesText(element);
                return ((ComparisonNode) element).getName() + (types.isEmpty() ? "" : "  (" + types + ")");
            }
        });
        // Checking a field checks the fields below it.
        viewer.addCheckStateListener(e -> viewer.setSubtreeChecked(e.getElement(), e.getChecked()));
        // A scan that finished before the page was built has already stored its tree here.
        // Otherwise the status text tells whether a scan is under way.
        if (result != null) {
            setSchema(result);
        } else {
            statusLabel.setText(started ? "Scanning the documents..." : "");
        }
    }

    /** Starts the schema scan (once) whose fields the following pages map. */
    public void prepareMappings() {
        startScan();
    }

    public abstract void startScan();

    /** Shows the schema with every field checked. */
    public void setSchema(Document2 schema) {
        this.result = schema;
        // With no live viewer there is nothing to update, and the stored tree is shown once the
        // page is built.
        if (viewer == null || viewer.getControl().isDisposed()) {
            return;
        }
        viewer.setInput(schema);
        viewer.expandAll();
        if (schema != null) {
            // Only top-level fields are visited, because setSubtreeChecked checks everything below
            // each of them.
            for (ComparisonNode node : schema.getChildren()) {
                viewer.setSubtreeChecked(node, true);
            }
        }
        statusLabel.setText(schema == null ? "No fields found." : "");
    }

    /**
     * The dotted paths of the checked fields that hold values (not only nested fields), in tree
     * order, e.g. ["_id", "address.city"].
     */
    public List<String> getSelectedFields() {
        List<String> fields = new ArrayList<>();
        // Without a viewer there are no check states to read, so an empty list is returned.
        if (viewer == null || result == null) {
            return fields;
        }
        collect(result, fields);
        return fields;
    }

    private void collect(Container parent, List<String> fields) {
        for (ComparisonNode node : parent.getChildren()) {
            // A field is a leaf when it is not a container or has no children. A container such as
            // address is listed only if the scan also saw it hold plain values there, as well as
            // nested ones.
            boolean leaf = !(node instanceof Container) || ((Container) node).getChildren().isEmpty();
            if ((leaf || holdsPlainValues(node)) && viewer.getChecked(node)) {
                fields.add(node.getFieldName());
            }
            // Recursion follows the parent's own entry, so paths come out parent first in tree
            // order.
            if (!leaf) {
                collect((Container) node, fields);
            }
        }
    }

    /** Whether the scan saw the field hold a value other than a nested document, array or null. */
    private static boolean holdsPlainValues(ComparisonNode node) {
        // Only Map user data is read, keyed by the value types the scan saw; any other user data
        // counts as no plain values.
        if (!(node.getUserData() instanceof Map)) {
            return false;
        }
        for (Object type : ((Map<?, ?>) node.getUserData()).keySet()) {
            // A single key that is none of these four types is enough to return true.
            if (type != ValueType.OBJECT && type != ValueType.DOCUMENT && type != ValueType.ARRAY && type != ValueType.NULL) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setStarted(boolean started) {
        this.started = started;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /** Called by the scanner's thread; the tree is shown on the UI thread. */
    @Override
    public void onTreeReady(Document2 tree) {
        // result and finished are set before the UI update is queued. isFinished and getResult
        // therefore report the tree while setSchema is still pending.
        this.result = tree;
        this.finished = true;
        Display.getDefault().asyncExec(() -> setSchema(tree));
    }

    @Override
    public Object getResult() {
        return result;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }
}
