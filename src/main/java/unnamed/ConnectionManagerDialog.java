/*
 * Builds and runs a modal list of saved connections with a toolbar, a text filter, a context menu
 * and Connect/Close buttons. The list arrives from outside through setConnectionsAndSelect,
 * updateConnections or updateConnectionsAt. Each stores it in allConnections and, once the widgets
 * exist, reapplies the filter and restores a selection. Selection changes end in updateButtons,
 * which enables actions by how many rows are selected. Connecting runs through ConnectionService
 * as a Future that a daemon thread awaits. A non-null result closes the dialog with return code 0
 * and is then read through getConnection.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

public class ConnectionManagerDialog extends BaseDialog {
    /**
     * Holds the result of the last completed connect Future; it is null before any attempt
     * completes or when an attempt yields no connection.
     */
    private DatabaseConnection connection = null;
    /**
     * Performs the edit, delete, clone, move and connect actions; it is package-private so the
     * listener classes can reach it.
     */
    final ConnectionService connectionActions;

    /**
     * Image resource paths passed to ImageLoader.getImage: the 24x24 set is for the toolbar and
     * the 16x16 set is for the context menu.
     */
    public static final String TOOLBAR_ADD_ICON = "/t3/utils/fc/connman/toolbar/24x24/database_add.png";
    public static final String TOOLBAR_CONNECT_ICON = "/t3/utils/fc/connman/toolbar/24x24/database_lightning.png";
    public static final String TOOLBAR_EDIT_ICON = "/t3/utils/fc/connman/toolbar/24x24/page_white_edit.png";
    public static final String TOOLBAR_DELETE_ICON = "/t3/utils/fc/connman/toolbar/24x24/page_white_delete.png";
    public static final String TOOLBAR_CLONE_ICON = "/t3/utils/fc/connman/toolbar/24x24/page_white_copy.png";
    public static final String TOOLBAR_IMPORT_ICON = "/t3/utils/fc/connman/toolbar/24x24/import_connections.png";
    public static final String TOOLBAR_EXPORT_ICON = "/t3/utils/fc/connman/toolbar/24x24/export_connections.png";
    public static final String MENU_EDIT_ICON = "/t3/utils/fc/connman/menu/16x16/page_white_edit.png";
    public static final String MENU_DELETE_ICON = "/t3/utils/fc/connman/menu/16x16/page_white_delete.png";
    public static final String MENU_CLONE_ICON = "/t3/utils/fc/connman/menu/16x16/page_white_copy.png";
    public static final String MENU_CONNECT_ICON = "/t3/utils/fc/connman/menu/16x16/mini_connect.png";

    Button showOnStartupButton;
    TableViewer viewer;
    Table table;
    private ToolItem newItem, editItem, deleteItem, cloneItem, importItem, exportItem;
    Text filterText;
    /**
     * Placeholder shown while the filter is inactive; what marks it as a hint is the grey
     * hintTextColor, not the text itself.
     */
    private static final String FILTER_HINT = "Click here to filter connections";
    /**
     * Filter code compares the field's foreground with this colour to tell user text from the
     * hint, so the two colours must stay distinct.
     */
    final Color normalTextColor = ColorFactory.getColor(0, 0, 0);
    final Color hintTextColor = ColorFactory.getColor(128, 128, 128);
    private MenuItem connectMenuItem, editMenuItem, deleteMenuItem, cloneMenuItem, uriMenuItem, exportMenuItem;
    boolean connecting = false;
    /**
     * Full unfiltered connection list; it is null until a set or update method supplies it, which
     * may happen before the widgets exist.
     */
    private List allConnections = null;
    private Label countLabel;
    private Composite filterBar;

    public ConnectionManagerDialog(Shell parentShell, ConnectionService connectionActions) {
        super(parentShell);
        // Blocking open makes open() return only after the dialog closes, so callers can read
        // getConnection right afterwards.
        this.setBlockOnOpen(true);
        // Application-modal, resizable, with title and close button
        this.setShellStyle(SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE | SWT.RESIZE);
        this.setTitle2("Connection Manager");
        this.connectionActions = connectionActions;
        this.setPreferenceKey("ConnectionManagerWindow_");
    }

    @Override
    protected Control createContents(Composite parent) {
        // The superclass builds the dialog area and the button bar first, so the table, the viewer
        // and every button exist before the code below uses them.
        Composite control = (Composite) super.createContents(parent);

        // Reload the connections when the dialog is created.
        if (allConnections != null) {
            // Connections delivered before the widgets existed were only stored, because the
            // update methods return early while viewer is null; they are shown here.
            displayConnections(allConnections);

            if (allConnections.size() > 0) {
                table.setSelection(0);
            }
        }
        // With an empty or absent list, every selection-dependent action stays disabled.
        updateButtons(true);

        // So that all keyboard shortcuts are applied to the connection table by default, the table should have focus.
        if (table.getSelectionCount() > 0)
            table.setFocus();

        return control;
    }

    private void displayConnections(List connections) {
        viewer.setInput(connections);
        // The label is laid out while it holds the full-count text, so its width fits the longest
        // count. The filtered count is set afterwards. For example, with 12 connections and 3
        // matches the label is laid out as "Showing 12 of 12" and then reads "Showing 3 of 12".
        countLabel.setText("Showing " + allConnections.size() + " of " + allConnections.size());
        filterBar.layout(true, true);
        countLabel.setText("Showing " + connections.size() + " of " + allConnections.size());

    }


    @Override
    protected Control createDialogArea(Composite parent) {
        // Registered on the shell so that Escape can clear an active filter before the dialog
        // handles the key.
        getShell().addTraverseListener(new EscapeTraverseListener(this));
        Composite parentComposite = (Composite) super.createDialogArea(parent);
        // The hint gives the area a starting preferred size of 640 by 300 pixels; grab lets it
        // grow with the shell.
        parentComposite.setLayoutData(GridDataBuilder.swtDefaults().grab(true, true).hint(640, 300).create());
        parentComposite.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).spacing(0, 0).create());

        Composite toolbarWrapper = new Composite(parentComposite, SWT.NONE);
        toolbarWrapper.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).extendedMargins(0, 1, 0, 0).numColumns(1).create());
        toolbarWrapper.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());

        // Use the shell's toolbar if it has one.
        ToolBar toolBar = getShell().getToolBar();

        // If a toolbar wasn't already created, create it.
        if (toolBar == null) {
            toolBar = new ToolBar(toolbarWrapper, SWT.FLAT | SWT.RIGHT);
        }
        toolBar.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(false, false).create());

        newItem = new ToolItem(toolBar, SWT.PUSH);
        newItem.setText("&New Connection");
        newItem.setImage(ImageLoader.getImage(TOOLBAR_ADD_ICON));
        newItem.addSelectionListener(new RefreshListener(this));


        new ToolItem(toolBar, SWT.SEPARATOR);

        editItem = new ToolItem(toolBar, SWT.PUSH);

        // On Linux the edit, delete and clone items show only an icon with a tooltip; on other
        // platforms they carry mnemonic text labels.
        if (Platform.isLinux()) {
            editItem.setToolTipText("Edit");
        } else {
            editItem.setText("&Edit");
        }

        editItem.setImage(ImageLoader.getImage(TOOLBAR_EDIT_ICON));
        // Edit, delete and clone start disabled; updateButtons enables them once rows are
        // selected.
        editItem.setEnabled(false);
        editItem.addSelectionListener(new NewConnectionListener(this));

        deleteItem = new ToolItem(toolBar, SWT.PUSH);
        if (Platform.isLinux()) {
            deleteItem.setToolTipText("Delete");
        } else {
            deleteItem.setText("&Delete");
        }

        deleteItem.setImage(ImageLoader.getImage(TOOLBAR_DELETE_ICON));
        deleteItem.setEnabled(false);
        deleteItem.addSelectionListener(new EditConnectionListener(this));

        cloneItem = new ToolItem(toolBar, SWT.PUSH);
        if (Platform.isLinux()) {
            cloneItem.setToolTipText("&Clone");
        } else {
            cloneItem.setText("&Clone");
        }

        cloneItem.setImage(ImageLoader.getImage(TOOLBAR_CLONE_ICON));
        cloneItem.setEnabled(false);
        cloneItem.addSelectionListener(new DeleteConnectionListener(this));

        new ToolItem(toolBar, SWT.SEPARATOR);

        importItem = new ToolItem(toolBar, SWT.PUSH);
        importItem.setText("Import");
        importItem.setImage(ImageLoader.getImage(TOOLBAR_IMPORT_ICON));
        // Import and export start enabled. updateButtons later ties export to having at least one
        // selected row and never touches import.
        importItem.setEnabled(true);
        importItem.addSelectionListener(new DuplicateConnectionListener(this));

        exportItem = new ToolItem(toolBar, SWT.PUSH);
        exportItem.setText("Export");
        exportItem.setImage(ImageLoader.getImage(TOOLBAR_EXPORT_ICON));
        exportItem.setEnabled(true);
        exportItem.addSelectionListener(new ExportConnectionListener(this));

        // The wrapper has one column, so the filter bar sits below the toolbar.
        this.createFilterBar(toolbarWrapper);

        Composite tableWrapper = new Composite(parentComposite, SWT.NONE);
        tableWrapper.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).create());

        ConnectionTable connectionTable = new ConnectionTable(tableWrapper);
        this.table = connectionTable.getTable();
        this.table.addSelectionListener(new ConnectionSelectionListener(this));
        this.table.addMouseListener(new OpenConnectionListener(this));
        // TableKeyAdapter maps Enter, Delete/Backspace and Ctrl/Cmd+F in the table to dialog
        // actions.
        this.table.addKeyListener(new TableKeyAdapter(this));

        this.viewer = connectionTable.getViewer();

        // Drag and drop stay within the table and carry a connection id as plain text. The drag
        // source writes the id, and the drop adapter moves the dragged connection relative to the
        // target row.
        Transfer[] transfers = new Transfer[]{TextTransfer.getInstance()};
        this.viewer.addDragSupport(DND.DROP_MOVE, transfers, new TableDragSourceAdapter(this));
        this.viewer.addDropSupport(DND.DROP_MOVE, transfers, new TableDropAdapter(this, this.viewer));

        // Every context menu item starts disabled and then follows updateButtons; the To URI and
        // Export items get no image.
        Menu contextMenu = new Menu(table);
        this.connectMenuItem = new MenuItem(contextMenu, SWT.PUSH);
        new MenuItem(contextMenu, SWT.SEPARATOR);
        this.editMenuItem = new MenuItem(contextMenu, SWT.PUSH);
        this.deleteMenuItem = new MenuItem(contextMenu, SWT.PUSH);
        this.cloneMenuItem = new MenuItem(contextMenu, SWT.PUSH);
        new MenuItem(contextMenu, SWT.SEPARATOR);
        this.uriMenuItem = new MenuItem(contextMenu, SWT.PUSH);
        this.exportMenuItem = new MenuItem(contextMenu, SWT.PUSH);

        this.connectMenuItem.setText("&Connect");
        this.editMenuItem.setText("&Edit...");
        this.deleteMenuItem.setText("&Delete...    ");
        this.cloneMenuItem.setText("&Clone...");
        this.uriMenuItem.setText("&To URI...");
        this.exportMenuItem.setText("&Export...");


        this.connectMenuItem.setImage(ImageLoader.getImage(MENU_CONNECT_ICON));
        this.editMenuItem.setImage(ImageLoader.getImage(MENU_EDIT_ICON));
        this.deleteMenuItem.setImage(ImageLoader.getImage(MENU_DELETE_ICON));
        this.cloneMenuItem.setImage(ImageLoader.getImage(MENU_CLONE_ICON));


        this.connectMenuItem.setEnabled(false);
        this.editMenuItem.setEnabled(false);
        this.deleteMenuItem.setEnabled(false);
        this.cloneMenuItem.setEnabled(false);
        this.uriMenuItem.setEnabled(false);
        this.exportMenuItem.setEnabled(false);


        // Connect is marked as the menu's default item.
        contextMenu.setDefaultItem(this.connectMenuItem);
        this.connectMenuItem.addSelectionListener(new ConnectButtonListener(this));
        this.editMenuItem.addSelectionListener(new EditMenuListener(this));
        this.deleteMenuItem.addSelectionListener(new DeleteMenuListener(this));
        this.cloneMenuItem.addSelectionListener(new CloneMenuListener(this));
        this.uriMenuItem.addSelectionListener(new ExportUriMenuListener(this));
        this.exportMenuItem.addSelectionListener(new ExportMenuListener(this));


        table.setMenu(contextMenu);

        return parentComposite;
    }

    /**
     * Builds a search field and a count label in two columns of unequal width; only the field
     * grabs the spare width.
     */
    private void createFilterBar(Composite composite) {
        this.filterBar = new Composite(composite, SWT.NONE);
        this.filterBar.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, false).create());
        this.filterBar.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).equalWidth(false).margins(0, 0).extendedMargins(5, 5, 2, 2).create());

        this.filterText = new Text(this.filterBar, SWT.SEARCH);
        this.filterText.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());

        this.countLabel = new Label(this.filterBar, SWT.NONE);
        this.countLabel.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());

        // The colour must be set before the text. setText fires the modify listener, which ignores
        // the change only while the foreground is grey; otherwise the hint would be applied as a
        // search.
        filterText.setForeground(hintTextColor);
        filterText.setText(FILTER_HINT);
        filterText.setToolTipText("Filter connections by name or by server.");

        filterText.addFocusListener(new FilterFocusListener(this));

        filterText.addModifyListener(e -> {
            // Only apply the filter when the filter text isn't the hint text.
            if (filterText.getForeground().equals(normalTextColor)) {
                // The selected ConnectionInfo objects are captured before filtering, because
                // changing the viewer input rebuilds the table items.
                List selectedConnections = Arrays.stream(table.getSelection())
                        .map(tableItem -> (ConnectionInfo) tableItem.getData())
                        .collect(Collectors.toCollection(ArrayList::new));

                applyFilter(this.allConnections);
                this.restoreSelection(selectedConnections, this.table.getItems());
                // Actions are enabled only if some row ended up selected after the restore.
                this.updateButtons(this.table.getSelectionIndex() >= 0);
            }
        });

        filterText.addKeyListener(new FilterShortcutListener(this));
    }

    /**
     * Returns the filter to hint state; the colour goes first so the text change is not applied as
     * a search.
     */
    final void resetFilterText() {
        filterText.setForeground(hintTextColor);
        filterText.setText(FILTER_HINT);
    }

    /**
     * Reselects the new rows whose data equals a previously selected connection.
     */
    private void restoreSelection(List selections, TableItem[] newItems) {
        // When no rows remain, the selection is cleared.
        if (newItems.length == 0) {
            table.setSelection(-1);
            return;
        }
        TableItem[] restoredSelection = Arrays.asList(newItems)
                .stream()
                .filter(item -> selections.contains(item.getData()))
                .toArray(TableItem[]::new);

        // Matching uses equals on the row data. For example, if A and C were selected and the
        // filter leaves B and C, only C is selected. If it leaves only B, the fallback selects row
        // 0.
        if (restoredSelection.length > 0)
            table.setSelection(restoredSelection);
        else
            table.setSelection(0);
    }

    /**
     * Both branches return a new list, so callers never hold the list passed in; an empty filter
     * string copies every connection.
     */
    private List filterConnections(List connectionList, String filterString) {
        return filterString.equals("")
                ? new ArrayList(connectionList)
                : (List) connectionList.stream()
                .filter(this.createFilter(filterString))
                .collect(Collectors.toCollection(ArrayList::new));
    }

    private Predicate createFilter(String filterString) {
        // Lower-cases the text, splits it on whitespace, colons, periods and commas, and drops
        // empty pieces. Duplicates collapse in the set. For example, "Prod db:5432" gives {"prod",
        // "db", "5432"}, and ":" gives an empty set, which is still passed on.
        Set<String> searchTerms = Stream.of(filterString.toLowerCase().split("[\\s:.,]"))
                .filter(term -> !term.isEmpty())
                .collect(Collectors.toSet());

        // Each connection is tested with matchesAllTerms against the whole term set.
        return connection -> ((ConnectionInfo) connection).matchesAllTerms(searchTerms);
    }

    /**
     * Reads the field only while it holds user text in the normal colour; in hint state the empty
     * string shows every connection.
     */
    private void applyFilter(List connections) {
        String filterString = "";

        // Only apply the filter when the filter text isn't the hint text.
        if (this.filterText.getForeground().equals(this.normalTextColor)) {
            // Surrounding spaces are dropped, so "  prod " filters as "prod".
            filterString = this.filterText.getText().trim();
        }

        this.displayConnections(this.filterConnections(connections, filterString));
    }

    /**
     * Edits only the first selected connection; with no selection it disables the actions and
     * edits nothing.
     */
    final void editSelected() {
        if (this.table.getSelectionIndex()< 0)
        {
            this.updateButtons(false);
            return;
        }
        ConnectionInfo connection = (ConnectionInfo) ((IStructuredSelection) this.viewer.getSelection()).getFirstElement();
        this.connectionActions.editById(connection.getId());
    }

    final void deleteSelected() {
        List selected = ((IStructuredSelection) this.viewer.getSelection()).toList();
        String message;

        // With exactly one connection selected, the message names it by its name, short string and
        // display string; any other count uses the count form.
        if (selected.size() == 1) {
            message = String.format("You are about to permanently delete:%n[\"%s\" %s %s] %n%nAre you sure?",
                    ((ConnectionInfo) selected.get(0)).getName(), ((ConnectionInfo) selected.get(0)).toShortString(), ((ConnectionInfo) selected.get(0)).toDisplayString());
        } else {
            message = String.format("You are about to permanently delete %d connections.%n%nAre you sure?", selected.size());
        }

        // Nothing is deleted unless the user confirms; deleteById is then called once per selected
        // connection.
        boolean selection = MessageDialog.openConfirm(this.getShell(), "Are you sure?", message);

        if (selection) {
            // The raw list needs this cast so the lambda can treat each element as a
            // ConnectionInfo.
            selected.forEach((Consumer<ConnectionInfo>) connection -> connectionActions.deleteById(connection.getId()));
        }
    }

    final void cloneSelected() {
        IStructuredSelection selection = (IStructuredSelection) this.viewer.getSelection();

        // Zero or several selected rows return silently without cloning.
        if (selection.size() != 1)
            return;

        ConnectionInfo item = (ConnectionInfo) selection.getFirstElement();
        connectionActions.duplicateById(item.getId());
    }

    /**
     * Opens a NewConnectionDialog on this shell that shares the same ConnectionService.
     */
    final void newConnection() {
        NewConnectionDialog newConnectionDialog = new NewConnectionDialog(this.getShell(), this.connectionActions);
        newConnectionDialog.open();
    }

    final void exportSelected() {
        List selected = ((IStructuredSelection) this.viewer.getSelection()).toList();
        ExportDialog exportDialog = new ExportDialog(this.getShell(), this.connectionActions);
        // Every selected connection is handed to the export dialog before it opens.
        exportDialog.addConnections(selected);
        exportDialog.open();


    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        this.createShowOnStartupOption(parent);

        // Ids 0 and 1 are JFace's OK and Cancel ids, so Connect routes to okPressed and Close to
        // cancelPressed. Connect is the default button.
        this.createButton(parent, 0, "Connect", true);
        // Stays disabled until updateButtons sees exactly one selected row.
        this.getButton(0).setEnabled(false);
        this.createButton(parent, 1, "Close", false);
    }

    private void createShowOnStartupOption(Composite parent) {
        parent.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());

        this.showOnStartupButton = new Button(parent, SWT.CHECK);
        this.showOnStartupButton.setLayoutData(GridDataBuilder.swtDefaults().create());
        this.showOnStartupButton.setText("Show on startup");
        // The initial state comes from AppProperties.isStartupWithCm().
        this.showOnStartupButton.setSelection(AppProperties.INSTANCE.isStartupWithCm());
        this.showOnStartupButton.addSelectionListener(new SelectionSyncListener(this));

        // To make room for the checkbox and its label, adjust the size of the
        // button bar.
        Label spacesLabel = new Label(parent, SWT.NONE);
        // The spacer grabs the spare width, which pushes the buttons to the right.
        spacesLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());

        GridLayout layout = (GridLayout) parent.getLayout();
        // JFace's createButton adds one column per button, so the checkbox and the spacer need two
        // extra columns of their own. Unequal widths keep the checkbox from being sized like a
        // button.
        layout.numColumns += 2;
        layout.makeColumnsEqualWidth = false;
    }


    @Override
    protected void okPressed() {
        // This is the same telemetry event that the Connect menu item and the Enter key record.
        Telemetry.INSTANCE.track(TelemetryEvent.OPEN_CONNECTION_FROM_CONNECTION_MANAGER_LIST);
        this.connectSelected();
    }

    @Override
    protected void cancelPressed() {
        Logger.debug("Cancel pressed. manager is connection: {0}", this.connectionActions.hasRunningConnectTasks());

        // While a connect task runs, Close cancels it and re-enables the controls instead of
        // closing the dialog.
        if (this.connectionActions.hasRunningConnectTasks()) {
            this.connectionActions.cancelConnectTasks();
            this.updateButtons(true);
            this.setNewConnectionEnabled(true);
        } else
            super.cancelPressed();
    }

    final void connectSelected() {
        if (this.table.getSelectionIndex() < 0)
        {
            this.updateButtons(false);
            this.table.setEnabled(false);
            return;
        }
        // Actions and New Connection stay disabled during the attempt; the paths below re-enable
        // them.
        this.updateButtons(false);
        this.setNewConnectionEnabled(false);
        Future connectFuture = null;

        try
        {
            ConnectionInfo selectedConnection = (ConnectionInfo) ((IStructuredSelection)this.viewer.getSelection()).getFirstElement();
            ProgressTrackerDialog progressTrackerDialog = this.newConnectTask();
            // Cancelling the progress dialog cancels every running connect task in the service.
            progressTrackerDialog.addCancelListener(this.connectionActions::cancelConnectTasks);
            // The listener checks for a disposed shell because the progress dialog can close after
            // this dialog has.
            progressTrackerDialog.addCloseListener(() ->
            {
                if (!WidgetUtil.isDisposed(this.getShell()))
                {
                    this.table.setEnabled(true);
                    this.updateButtons(true);
                    this.setNewConnectionEnabled(true);
                }
            });
            progressTrackerDialog.setConnectingTo(selectedConnection);
            // If any exception occurs while setting up, connectFuture stays null and the else
            // branch below restores the controls.
            connectFuture = this.connectionActions.runActionWithReporter(selectedConnection, ConnectMode.CONNECT, progressTrackerDialog);
        }
        catch (Exception e)
        {
            Logger.error(e, "Unexpected Exception while attempting to connect.");
        }

        if (connectFuture != null)
        {
            final Future connectFuture2 = connectFuture;
            // The daemon thread blocks on get() so that the UI thread stays responsive while the
            // connection is made.
            new NamedDaemonThread(() ->
            {
            try
            {
                this.connection = (DatabaseConnection) connectFuture2.get();
                // SWT widgets may only be touched on the UI thread, so the result is handled
                // through asyncExec.
                Display.getDefault().asyncExec(() ->
                {
                    if (this.connection != null)
                    {
                        // Return code 0 is the OK code, so whoever opened the dialog sees a
                        // successful close and can read getConnection.
                        this.setReturnCode(0);
                        this.close();
                    }
                    else
                    {
                        // A null result keeps the dialog open and restores the controls; the table
                        // may already be disposed by then.
                        this.updateButtons(true);
                        this.setNewConnectionEnabled(true);
                        if (!WidgetUtil.isDisposed(this.table))
                            this.table.setEnabled(true);
                    }
                });
            } catch (InterruptedException | ExecutionException e) {
                Logger.error(e);
            }

            }, "ConnectionManagerWindow::beginConnect.getConnection").start();
        }
        else
        {
            // No Future was obtained, so the controls are restored at once.
            this.updateButtons(true);
            this.setNewConnectionEnabled(true);
            this.table.setEnabled(true);
        }
    }

    /**
     * Returns null unless a connect attempt yielded a connection.
     */
    public DatabaseConnection getConnection() {
        return connection;
    }

    /**
     * Sets the TableViewer selection to the given connections, and updates the enabled/disabled state of the buttons and menu items.
     *
     * @param selection the connections to select.
     */
    void selectConnections(Collection selection) {
        StructuredSelection selected = new StructuredSelection(selection.toArray());
        viewer.setSelection(selected);
        updateButtons(true);
    }

    /**
     * Lays out the table's parent again and flushes the cached sizes in its whole subtree.
     */
    void refreshLayout() {
        table.getParent().layout(true, true);

        // Set focus on the table, but only if it has a selection.
        if (table.getSelectionCount() > 0)
            table.setFocus();
    }

    /**
     * Selects the given connection by its index in the full list; indexOf gives -1 when the
     * connection is absent, which clears the selection.
     */
    void setConnectionsAndSelect(List connections, ConnectionInfo connection) {
        this.allConnections = connections;

        // Before the widgets exist the list is only stored, and createContents shows it later.
        if (viewer == null)
            return;

        this.applyFilter(connections);
        table.setSelection(this.allConnections.indexOf(connection));
        this.updateButtons(true);
    }

    void updateConnections(List connections) {
        this.allConnections = connections;

        if (viewer == null)
            return;

        // The previous row index is kept across the refresh.
        int oldSelectedIndex = table.getSelectionIndex();
        this.applyFilter(connections);

        // For example, with the old selection at row 4 and a new list of 3, row 2 is selected. An
        // empty list gives -1, which clears the selection.
        if (oldSelectedIndex >= this.allConnections.size()) {
            oldSelectedIndex = this.allConnections.size() - 1;
        }

        table.setSelection(oldSelectedIndex);
        this.updateButtons(true);
    }

    void updateConnectionsAt(List connections, int sel) {
        this.allConnections = connections;

        if (viewer == null)
            return;

        int oldSelectedIndex = table.getSelectionIndex();
        this.applyFilter(connections);

        // A sel above zero selects that row; zero or a negative value falls back to the clamped
        // previous index.
        if (sel > 0) {
            table.setSelection(sel);
        } else {
            if (oldSelectedIndex >= this.allConnections.size()) {
                oldSelectedIndex = this.allConnections.size() - 1;
            }
            table.setSelection(oldSelectedIndex);
        }

        this.updateButtons(true);
    }

    void updateButtons(boolean active) {
        // Returns early once the shell is disposed, since connect callbacks can arrive after the
        // dialog has closed.
        if (WidgetUtil.isDisposed(this.getShell()))
            return;

        // Passing false disables every selection-dependent action whatever the selection. Edit,
        // clone, connect, To URI and the Connect button need exactly one row, while delete and
        // export need one or more. For example, two selected rows enable delete and export but not
        // edit or Connect.
        boolean itemSelected = active && this.table.getSelectionCount() == 1;
        boolean anyItemSelected = active && this.table.getSelectionCount() >= 1;

        this.editItem.setEnabled(itemSelected);
        this.deleteItem.setEnabled(anyItemSelected);
        this.cloneItem.setEnabled(itemSelected);
        this.exportItem.setEnabled(anyItemSelected);

        this.getButton(0).setEnabled(itemSelected);

        this.cloneMenuItem.setEnabled(itemSelected);
        this.deleteMenuItem.setEnabled(anyItemSelected);
        this.editMenuItem.setEnabled(itemSelected);
        this.connectMenuItem.setEnabled(itemSelected);
        this.uriMenuItem.setEnabled(itemSelected);
        this.exportMenuItem.setEnabled(anyItemSelected);
    }

    /**
     * Touches only the New Connection toolbar item, which updateButtons leaves alone.
     */
    void setNewConnectionEnabled(boolean enabled) {
        if (WidgetUtil.isDisposed(this.getShell()))
            return;

        this.newItem.setEnabled(enabled);
    }

    /**
     * Creates the progress dialog that connectSelected reports to; it is protected so a subclass
     * can supply a different one.
     */
    protected ProgressTrackerDialog newConnectTask() {
        return new ProgressTrackerDialog(this.getShell());
    }
}
