/*
 * A wizard page where the user connects to one stored connection and picks a database and
 * collection from a tree filled on demand. The Connect button starts connectAsync; its callback
 * moves onto the display thread, stores the connection, records it for disposeResources and makes
 * it the tree's input. The content provider then lists the databases, and the collections of each
 * database when it is expanded. getSelectedCollection turns the tree selection, or on a target
 * page the typed name, into a CollectionTarget and remembers it, so it still answers after the
 * widgets are gone. The protected label fields and modeSelectable are read while the content is
 * built, so subclasses must set them before that.
 */
package unnamed;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

/**
 * A wizard page choosing a collection on any stored connection: the connection is picked and
 * connected, then a database or collection in its tree. For a target (not isSource) the collection
 * name may be typed, so a new collection can be named. The mode says how documents with an
 * existing _id are handled.
 */
public abstract class CollectionChoicePage extends BasePage {

    protected final ConnectionManager connectionManager;
    protected final boolean isSource;

    /**
     * Read only in createContent and createCustomControls, so a subclass sets them before the
     * content is built.
     */
    protected String modeLabel = "Export mode:";
    protected String listLabel = "Choose Target Collection:";
    protected String connectLabel = "Connect to Target";
    protected boolean modeSelectable = true;

    /**
     * The tree widget and its viewer; the button adapters receive both.
     */
    Tree primary;
    TreeViewer secondary;

    /**
     * The order matches the combo's items, so the combo's selection index picks the connection.
     */
    private List<ConnectionInfo> connections = new ArrayList<>();
    private Combo connectionCombo;
    private Combo modeCombo;
    private Text collectionText;
    private Label statusLabel;
    /** The connections this page opened; disposeResources closes them. */
    private final List<DatabaseConnection> opened = new ArrayList<>();
    /**
     * The most recent connection; the tree's input, and the source of each database's collection
     * names.
     */
    private DatabaseConnection connection;
    /**
     * Default policy; its ordinal is the mode combo's first selection.
     */
    private IdConflictPolicy mode = IdConflictPolicy.OVERWRITE_EXISTING;

    protected CollectionChoicePage(String title, ConnectionManager connectionManager, boolean isSource) {
        super(title, title, null);
        this.connectionManager = connectionManager;
        this.isSource = isSource;
    }

    @Override
    protected void createContent(Composite composite) {
        // A subclass may override this; the default builds the mode row.
        createCustomControls(composite);

        new Label(composite, SWT.NONE).setText(listLabel);
        Composite row = new Composite(composite, SWT.NONE);
        row.setLayout(LayoutBuilder.fillDefaults().numColumns(2).spacing(5, 5).create());
        row.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        connectionCombo = new Combo(row, SWT.READ_ONLY);
        connectionCombo.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        connections = connectionManager.getConnections();
        for (ConnectionInfo info : connections) {
            connectionCombo.add(info.toDisplayString(false, true));
        }
        if (!connections.isEmpty()) {
            // The first connection is preselected; with none stored, connect returns at once.
            connectionCombo.select(0);
        }
        Button connectButton = new Button(row, SWT.PUSH);
        connectButton.setText(connectLabel);
        connectButton.addListener(SWT.Selection, e -> connect());

        secondary = new TreeViewer(composite, SWT.BORDER | SWT.SINGLE);
        primary = secondary.getTree();
        primary.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 200).create());
        secondary.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                // The roots are the server's database names, fetched again whenever the viewer
                // asks for its elements.
                return input instanceof DatabaseConnection ? ((DatabaseConnection) input).getClient().listDatabaseNames()
                        .into(new ArrayList<>()).toArray() : new Object[0];
            }

            @Override
            public Object[] getChildren(Object parent) {
                // A database's children are [database, collection] pairs, so each leaf carries its
                // database and getParent can answer.
                return parent instanceof String && connection != null
                        ? connection.getCollectionNames((String) parent, false, true).stream().map(c -> new String[] { (String) parent, c }).toArray()
                        : new Object[0];
            }

            @Override
            public Object getParent(Object element) {
                // Pairs point back to their database; databases are roots.
                return element instanceof String[] ? ((String[]) element)[0] : null;
            }

            @Override
            public boolean hasChildren(Object element) {
                // Every database shows an expand arrow; its collections are listed only when it is
                // expanded.
                return element instanceof String;
            }
        });
        secondary.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // Leaves show the collection name; databases show their own name.
                return element instanceof String[] ? ((String[]) element)[1] : String.valueOf(element);
            }
        });
        secondary.addSelectionChangedListener(e -> {
            Object selected = ((IStructuredSelection) e.getSelection()).getFirstElement();
            // On a target page, picking a collection copies its name into the text field, which
            // getSelectedCollection reads instead of the tree.
            if (collectionText != null && selected instanceof String[]) {
                collectionText.setText(((String[]) selected)[1]);
            }
        });

        Composite buttons = new Composite(composite, SWT.NONE);
        buttons.setLayout(LayoutBuilder.fillDefaults().numColumns(4).spacing(5, 5).create());
        button(buttons, "Expand All").addSelectionListener(new ExpandSelectionAdapter(this));
        button(buttons, "Collapse All").addSelectionListener(new TreeCollapseSelectionAdapter(this, primary, secondary));
        button(buttons, "Clear Selection").addSelectionListener(new ResetSelectionAdapter(this));
        button(buttons, "Refresh").addSelectionListener(new TreeRefreshSelectionAdapter(this, primary, secondary));

        // Only a target page can name a new collection, so only it gets the text field; a source
        // page takes the collection from the tree alone.
        if (!isSource) {
            Composite target = new Composite(composite, SWT.NONE);
            target.setLayout(LayoutBuilder.fillDefaults().numColumns(2).spacing(5, 5).create());
            target.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
            new Label(target, SWT.NONE).setText("Collection name:");
            collectionText = new Text(target, SWT.SINGLE | SWT.BORDER);
            collectionText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        }
        statusLabel = new Label(composite, SWT.NONE);
        statusLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        // Marked complete from the start; getValidationError reports what is missing instead.
        setPageComplete(true);
    }

    private static Button button(Composite parent, String text) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        return button;
    }

    /**
     * The mode choice: how documents whose _id exists in the target are handled.
     */
    protected void createCustomControls(Composite parent) {
        Composite row = new Composite(parent, SWT.NONE);
        row.setLayout(LayoutBuilder.fillDefaults().numColumns(2).spacing(5, 5).create());
        row.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        new Label(row, SWT.NONE).setText(modeLabel);
        modeCombo = new Combo(row, SWT.READ_ONLY);
        for (IdConflictPolicy policy : IdConflictPolicy.values()) {
            modeCombo.add(policy.getDescription());
        }
        // The combo lists the policies in declaration order, so ordinal and combo index match both
        // ways.
        modeCombo.select(mode.ordinal());
        modeCombo.setEnabled(modeSelectable);
        modeCombo.addListener(SWT.Selection, e -> mode = IdConflictPolicy.values()[modeCombo.getSelectionIndex()]);
    }

    /**
     * Connects to the chosen connection in the background and shows its databases.
     */
    private void connect() {
        int index = connectionCombo.getSelectionIndex();
        // No connection is selected, e.g. none is stored.
        if (index < 0) {
            return;
        }
        statusLabel.setText("Connecting...");
        // The callback may arrive on another thread, so its work is moved to the display thread.
        connectionManager.connectAsync(connections.get(index), getShell(), (input, output) -> {
            if (primary.isDisposed()) {
                return;
            }
            primary.getDisplay().asyncExec(() -> {
                // Checked again because the page may close before the queued task runs.
                if (primary.isDisposed()) {
                    return;
                }
                if (output == null || output.getClient() == null) {
                    statusLabel.setText("Could not connect.");
                    return;
                }
                // Every opened connection is kept, even one later replaced by another Connect, so
                // disposeResources closes them all.
                opened.add(output);
                connection = output;
                statusLabel.setText("Connected to " + output.getConnectionInfo().toDisplayString(false, true));
                // Setting the input makes the viewer list the new connection's databases.
                secondary.setInput(output);
            });
        });
    }

    public void expand(Tree tree, TreeViewer viewer) {
        viewer.expandAll();
    }

    public void collapse(Tree tree, TreeViewer viewer) {
        viewer.collapseAll();
    }

    public void reset(Tree tree, TreeViewer viewer) {
        viewer.setSelection(StructuredSelection.EMPTY);
    }

    public void selectAll(Tree tree, TreeViewer viewer) {
        viewer.expandAll();
        tree.selectAll();
    }

    /**
     * Reads the connection's databases and collections again.
     */
    public void refresh(Tree tree, TreeViewer viewer) {
        // Asks the content provider again, which fetches the database names, and the collections
        // of expanded databases, from the server.
        viewer.refresh();
    }

    /**
     * The chosen collection on the connected connection, or null when none is chosen.
     */
    public CollectionTarget getSelectedCollection() {
        // Once the dialog has closed (the import task is built then), the last choice read.
        if (secondary != null && primary.isDisposed()) {
            return lastSelected;
        }
        if (connection == null || secondary == null) {
            return null;
        }
        Object selected = ((IStructuredSelection) secondary.getSelection()).getFirstElement();
        // A selected database node is a plain name, so its collection stays null unless one is
        // typed. Example: selecting "shop" on a source page gives null; on a target page with
        // "orders" typed, it gives shop.orders.
        String database = selected instanceof String[] ? ((String[]) selected)[0] : (String) selected;
        // On a target page the typed name wins even over a selected leaf, whose name selecting has
        // already copied into the field.
        String collection = collectionText != null ? collectionText.getText().trim()
                : selected instanceof String[] ? ((String[]) selected)[1] : null;
        // No selection gives a null database; the empty check also rejects a blank typed name.
        if (Strings.isNullOrEmpty(database) || Strings.isNullOrEmpty(collection)) {
            return lastSelected = null;
        }
        // Remembered for the closed-dialog case above.
        return lastSelected = CollectionTarget.create(connection, database, collection);
    }

    /**
     * The last answer given while the widgets existed.
     */
    private CollectionTarget lastSelected;

    public IdConflictPolicy getMode() {
        return mode;
    }

    @Override
    public String getValidationError() {
        if (connection == null) {
            return "Please connect to a server first.";
        }
        if (getSelectedCollection() == null) {
            return isSource ? "Please choose a collection." : "Please choose a database and enter a collection name.";
        }
        // An empty message means the page is valid.
        return "";
    }

    /**
     * The import settings of this page: its mode.
     */
    public ImportSettingsUnit getSourceConfig() {
        // Carries only the mode; the collection comes from getSelectedCollection.
        return new ImportSettingsUnit(mode);
    }

    /**
     * The export's settings for another collection: its mode.
     */
    public ExportOutput createCollectionOutput() {
        // The same ImportSettingsUnit serves as the export output, so both directions carry the
        // mode.
        return getSourceConfig();
    }

    /**
     * Closes the connections the page opened.
     */
    public void disposeResources() {
        // Closes every connection this page opened, then clears the list so a second call does
        // nothing.
        opened.forEach(connectionManager::disconnect);
        opened.clear();
    }
}
