/*
 * Hosts a script editor above a tabbed results area and runs the editor's text through a
 * ShellSession, whose callbacks onConnectionChanged and onShellTerminated may arrive off the UI
 * thread and are posted back with asyncExec. The execute entry points (toolbar listeners and the
 * key handler) wait until `connected` is set and no run is `executing`, pick the text, reject
 * empty or unparsable scripts via ShellParser, and hand the rest to executeCommands, which calls
 * the session on a daemon thread. Results come back through addResult, which builds one closable
 * tab per result type and ends the run on the request marked last. The counter executionId ties
 * late results to their run, so discarding a run drops them and has the session restarted once it
 * terminates. The same panel also toggles line comments and opens, saves and reverts the script
 * file.
 */
package unnamed;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

public class ShellPanel extends Composite implements ConnectionProvider, Exportable, ColorProvider, DatabaseSource {

    /**
     * Matches a run made only of whitespace and semicolons; with Matcher.matches() a whole string
     * such as " ;\n ;" fits, while "db;" does not.
     */
    public static final Pattern BLANK_PATTERN = Pattern.compile("[\\s;]*");
    /**
     * Optional leading whitespace followed by "//". With no MULTILINE flag the ^ anchors to the
     * start of the input, so a find() tests just the first line of the string it gets; isCommented
     * and uncommentLines therefore feed it one line at a time.
     */
    public static final Pattern COMMENT_PATTERN = Pattern.compile("^\\s*//");

    /**
     * Owning window, package-visible; used here for the style controller, for bringing the results
     * view forward, for hiding operations after an export and as the parent of the save error
     * dialog.
     */
    final MainWindow host;
    private final DatabaseConnection connection;
    /**
     * Connection details shown in the header; seeded in the constructor and rewritten by
     * updateConnectionInfo whenever a status reports a different host, database or user.
     * databaseName is also what collection result tabs open against.
     */
    private String connectedHost;
    private String databaseName;
    private String userName;
    /**
     * Replaced by restartShell; the dispose listener and the discard action destroy whichever
     * session is current at that moment.
     */
    private ShellSession session;
    /**
     * False from the moment the shell terminates until restartShell; while false the execute
     * buttons stay disabled, focus is not pulled back into the editor and updateConnectionInfo
     * shows the restart panel instead of the details.
     */
    private boolean shellAvailable = true;
    /**
     * While true, handleKey returns at once, so no shortcut fires and the key reaches the editor
     * as typed.
     */
    volatile boolean keysLocked;
    /**
     * Stays false until the first onConnectionChanged task runs; every execute method returns
     * early while it is false, so nothing runs before the session reports a connection.
     */
    private boolean connected;
    /**
     * Becomes true with the first result added after `connected`; until then addResult clears old
     * tabs on each new operation even when retaining is on.
     */
    private boolean resultShown;
    /**
     * True between beginExecution and endExecution, or until a connection task resets it; it
     * blocks new runs and keeps the execute buttons disabled.
     */
    volatile boolean executing;
    private Composite topPanel;
    private Composite stackPanel;
    private StackLayout stackLayout;
    private Composite restartPanel;
    private Composite detailsPanel;
    private Label userIcon;
    private Label userLabel;
    private Label serverIcon;
    private Label hostLabel;
    private Label databaseIcon;
    private Label databaseLabel;
    private Link restartLink;
    /**
     * NONE normally and RESTART while the restart link is offered after the shell terminated;
     * clearRestartLink puts it back to NONE.
     */
    ShellState state = ShellState.NONE;
    ToolBar toolBar;
    private ToolItem executeAllItem;
    private ToolItem executeCursorItem;
    private ToolItem executeSelectionItem;
    private final EditorPanel editor;
    private final CTabFolder resultTabs;
    /**
     * Progress tab of the run in progress, whose action offers to discard that run; null when
     * nothing runs. disposeResultTabs spares it, so a run can still be discarded after old tabs
     * are cleared.
     */
    private CTabItem discardTab;
    private boolean showRawShell;
    private boolean retainTabs;
    /**
     * Command id of the last operation that produced tabs. Starting from a fresh random value
     * means the first result of the first command is seen as a new operation.
     */
    private UUID lastOperationId = UUID.randomUUID();
    /**
     * File the script was last opened from or saved to; null until then.
     */
    private String scriptPath;
    /**
     * Cleared by any edit in the editor and set again by open, save and revert.
     */
    private boolean scriptSaved = true;
    /**
     * Makes promptSaveChanges ask at most once per round of edits; edits and successful saves
     * reset it.
     */
    private boolean savePrompted;
    /**
     * True once a file has been opened or saved; promptSaveChanges does nothing without it, so
     * text never tied to a file is never prompted for.
     */
    private boolean hasScript;
    /**
     * When non-null, supplies the connection info used for the initial host label and is passed on
     * to every session created.
     */
    private ConnectionSupplier connectionSupplier = null;
    private ColorProvider colorSource = null;

    /**
     * Order matters here: the session is made before translateSettings reads its settings, the
     * toolbar before the editor whose modify listener touches executeSelectionItem, and resultTabs
     * before the first addResult call.
     */
    public ShellPanel(Composite parent, int style, DatabaseConnection connection, String databaseName, String initialText, MainWindow host, ConnectionSupplier connectionSupplier, ColorProvider colorSource) {
        super(parent, style);
        this.connection = connection;
        // With a supplier, the host description comes from the supplier's ConnectionInfo instead
        // of the connection's own info.
        this.connectedHost = (connectionSupplier == null) ? connection.getInfo().getHostDescription() : ((ConnectionInfo) connectionSupplier.get()).getHostDescription();
        this.databaseName = databaseName;
        this.userName = userNameOf(connection);
        this.host = host;
        this.connectionSupplier = connectionSupplier;
        this.colorSource = colorSource;

        // Both toggles are read once here; toggleRetainTabs and toggleRawShell flip the fields and
        // write the new values back to the same settings.
        this.retainTabs = AppProperties.INSTANCE.getIntelliShellSettings().isRetainPreviousResultTabs();
        this.showRawShell = AppProperties.INSTANCE.getIntelliShellSettings().isShowRawShellOutput();
        this.session = createSession();

        // Ties the session's lifetime to the widget: whatever session is current when the panel is
        // disposed gets destroyed.
        this.addDisposeListener(event -> {
            if (session != null) {
                session.destroy();
            }
        });

        this.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).create());
        this.createStatusPanel(this);
        this.createToolBar(this);

        Composite contentPanel = new Composite(this, SWT.NONE);
        contentPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        contentPanel.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).create());

        ConnectionNode2 sashForm = new ConnectionNode2(contentPanel, SWT.VERTICAL | SWT.SMOOTH);
        sashForm.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        sashForm.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).create());
        sashForm.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));

        ShellStyle shellStyle = this.translateSettings(session.getSettings());
        // updateToolbarState is handed to the editor as a callback, so the editor can ask for the
        // execute buttons to be recomputed.
        editor = new EditorPanel(sashForm, SWT.BORDER, 13, shellStyle, this::updateToolbarState);
        editor.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        // Shortcuts are caught as verify events, before the text widget inserts the key; handleKey
        // cancels the keys it handles by clearing doit.
        editor.getViewer().getTextWidget().addVerifyKeyListener(createKeyListener());
        registerCompletionListener();
        addMenuListener();
        // Any edit marks the script unsaved, rearms the save prompt and re-evaluates whether
        // execute-selection can be used.
        editor.getViewer().getTextWidget().addModifyListener(modifyEvent -> {
            scriptSaved = false;
            savePrompted = false;
            executeSelectionItem.setEnabled(isTextSelected());
        });

        // Keeps execute-selection in step with the viewer's text selection: enabled only while the
        // selected text is non-empty.
        editor.getViewer().addSelectionChangedListener(sce -> {
            if (sce.getSelection() instanceof TextSelection) {
                TextSelection selection1 = (TextSelection) sce.getSelection();
                executeSelectionItem.setEnabled(!selection1.getText().isEmpty());
            }
        });
        // Fills the editor only when a non-blank name was passed; otherwise it stays empty.
        insertInitialQuery(initialText);
        this.resultTabs = createResultTabs(sashForm);
        // The editor gets two fifths of the height and the results three fifths.
        sashForm.setWeights(new int[]{2, 3});
        this.layout(true, true);
        addShellListener2();
        // Shows a connecting message; `connected` is still false, so this message does not count
        // as a shown result and the first real result clears it.
        addResult(createMessage("Connecting...", "<connect>"));
        // Posted so the editor takes focus once the display gets to it, after the construction
        // above has finished.
        this.getDisplay().asyncExec(editor::setFocus);
    }

    /**
     * Returns "" when the connection or its info is null, otherwise whatever getUserName returns,
     * which may itself be null.
     */
    private static String userNameOf(DatabaseConnection connection) {
        String userName = "";
        if (connection != null) {
            if (connection.getInfo() != null) {
                userName = connection.getInfo().getUserName();
            }
        }
        return userName;
    }

    /**
     * Builds a starter query for the given name. A valid identifier is appended with a dot, so
     * "orders" gives "\ndb.orders.find({})\n"; any other name goes through IdentifierUtils.quote
     * inside brackets. The caret lands at length minus 3, between the braces of "{}", ready for a
     * filter.
     */
    private void insertInitialQuery(String selection) {

        if (!Strings.nullToEmpty(selection).trim().isEmpty()) {
            StringBuilder initialTextBuilder = new StringBuilder();
            initialTextBuilder.append("\ndb");
            if (IdentifierUtils.isIdentifier(selection)) {
                initialTextBuilder.append('.').append(selection);
            } else {
                initialTextBuilder.append('[').append(IdentifierUtils.quote(selection)).append(']');
            }
            initialTextBuilder.append(".find({})\n");
            String initialText = initialTextBuilder.toString();
            StyledText textWidget = this.editor.getViewer().getTextWidget();
            textWidget.setText(initialText);
            textWidget.setCaretOffset(initialText.length() - 3);
        }
    }

    /**
     * Tab selection and focus are handled by separate listener objects that are given this panel.
     */
    private CTabFolder createResultTabs(ConnectionNode2 parent) {
        CTabFolder tabFolder = WidgetUtils.createTabFolder(parent);
        tabFolder.addSelectionListener(new TabSelectionListener(this, tabFolder));
        tabFolder.addFocusListener(new TabFocusListener(this));
        return tabFolder;
    }

    /**
     * Wraps a plain message as a TextResult so it goes through addResult like shell output. The
     * command's callback ignores results and returns null, and source becomes the request source
     * that addResult shows as the tab tooltip.
     */
    private TextResult createMessage(String message, String source) {
        ShellCommand command = new ShellCommand(source, true, (ShellResult result) -> null);
        ShellRequest request = new ShellRequest(source, command, 1, false);
        ExecutionStatus status = new ExecutionStatus(message, StringUtils2.countLines(message));
        return new TextResult(status, request);
    }

    private void registerCompletionListener() {
        editor.getViewer().getContentAssistantFacade().addCompletionListener(new CompletionListener(this));
    }

    /**
     * The header is a StackLayout holding a restart-link panel and a six-column details panel;
     * nothing is on top until showRestartPanel or showDetailsPanel sets topControl, which happens
     * only after a connection change or a termination.
     */
    private void createStatusPanel(Composite parent) {
        topPanel = new Composite(parent, SWT.NONE);
        topPanel.setLayout(GridLayoutBuilder.fillDefaults().create());
        topPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        stackLayout = new StackLayout();
        stackPanel = new Composite(topPanel, SWT.NONE);
        stackPanel.setLayout(stackLayout);
        stackPanel.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());

        restartPanel = new Composite(stackPanel, SWT.NONE);
        restartPanel.setLayout(GridLayoutBuilder.swtDefaults().spacing(5, 3).extendedMargins(0, 0, 5, 0).create());
        restartPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        restartLink = new Link(restartPanel, SWT.NONE);
        restartLink.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        restartLink.addSelectionListener(new RestartLinkListener(this));
        // Starts with an empty link and state NONE.
        clearRestartLink();

        detailsPanel = new Composite(stackPanel, SWT.NONE);
        detailsPanel.setLayout(GridLayoutBuilder.swtDefaults().numColumns(6).margins(2, 5).extendedMargins(0, 0, 2, 0).create());
        detailsPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        userIcon = new Label(detailsPanel, SWT.NONE);
        userIcon.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/user.png"));
        // The user icon and label start excluded from the grid and are brought in by
        // updateConnectionInfo only when a user name is known; the server and database icons
        // instead start hidden and are shown once a host or database is known.
        userIcon.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).exclude(true).create());

        userLabel = new Label(detailsPanel, SWT.NONE);
        userLabel.setLayoutData(GridDataBuilder.fillDefaults().exclude(true).create());

        serverIcon = new Label(detailsPanel, SWT.NONE);
        serverIcon.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/database_server.png"));
        serverIcon.setVisible(false);

        hostLabel = new Label(detailsPanel, SWT.NONE);
        hostLabel.setLayoutData(GridDataBuilder.fillDefaults().create());

        databaseIcon = new Label(detailsPanel, SWT.NONE);
        databaseIcon.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/database.png"));
        databaseIcon.setVisible(false);

        databaseLabel = new Label(detailsPanel, SWT.NONE);
        databaseLabel.setLayoutData(GridDataBuilder.fillDefaults().create());
    }

    /**
     * Tooltips carry the full strings while the labels show them abbreviated to 44 characters by
     * StringUtils2.abbreviate; the caller passes values already turned from null into "".
     */
    private void setConnectionLabels(String connectedHost, String databaseName, String userName) {
        int maxLenth = 44;
        hostLabel.setToolTipText(connectedHost);
        hostLabel.setText(StringUtils2.abbreviate(connectedHost, maxLenth));
        databaseLabel.setToolTipText(databaseName);
        databaseLabel.setText(StringUtils2.abbreviate(databaseName, maxLenth));
        userLabel.setToolTipText(userName);
        userLabel.setText(StringUtils2.abbreviate(userName, maxLenth));

    }

    /**
     * Each button delegates to a listener object given this panel, and the save item is a
     * drop-down whose menu offers save and save-as. The whole toolbar starts disabled and is
     * enabled by onConnectionChanged.
     */
    private void createToolBar(Composite parent) {
        final int TOOL_ICON_CELL_SIZE = 16;
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        panel.setLayout(GridLayoutBuilder.fillDefaults().numColumns(5).margins(0, 0).extendedMargins(0, 0, 2, 3).create());

        toolBar = new ToolBar(panel, SWT.FLAT);
        toolBar.setLayoutData(GridDataBuilder.fillDefaults().create());

        ToolItem showScriptItem = new ToolItem(toolBar, SWT.PUSH);
        showScriptItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/open.png"));
        showScriptItem.setToolTipText("&Open a script");
        showScriptItem.addSelectionListener(new OpenScriptListener(this));

        Menu scriptMenu = new Menu(getShell(), SWT.POP_UP);

        ActionMenuItem saveScriptItem = new ActionMenuItem(scriptMenu, SWT.PUSH);
        saveScriptItem.setText("Save the current script");
        saveScriptItem.addSelectionListener(new SaveScriptListener(this));

        ActionMenuItem saveScriptAsItem = new ActionMenuItem(scriptMenu, SWT.PUSH);
        saveScriptAsItem.setText("Save the current script as...");
        saveScriptAsItem.addSelectionListener(new SaveScriptAsListener(this));

        ToolItem saveScriptToolItem = new ToolItem(toolBar, SWT.DROP_DOWN);
        saveScriptToolItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/save.png"));
        saveScriptToolItem.setToolTipText("Save the current script");
        saveScriptToolItem.addSelectionListener(new SaveMenuListener(this, saveScriptToolItem, scriptMenu));

        // A separator is a SEPARATOR item 16 pixels wide holding a disabled zero-size label as its
        // control.
        ToolItem separator1 = new ToolItem(toolBar, SWT.SEPARATOR);
        separator1.setWidth(TOOL_ICON_CELL_SIZE);
        Label sep1 = new Label(toolBar, SWT.NONE);
        sep1.setEnabled(false);
        sep1.setSize(0, 0);
        separator1.setControl(sep1);

        executeAllItem = new ToolItem(toolBar, SWT.PUSH);
        executeAllItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/execute.png"));
        executeAllItem.setToolTipText("Execute entire script (F5)");
        executeAllItem.addSelectionListener(new ExecuteAllListener(this));

        executeCursorItem = new ToolItem(toolBar, SWT.PUSH);
        executeCursorItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/execute_cursor.png"));
        executeCursorItem.setToolTipText("Execute statement at cursor (F6)");
        executeCursorItem.addSelectionListener(new ExecuteCursorListener(this));

        executeSelectionItem = new ToolItem(toolBar, SWT.PUSH);
        executeSelectionItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/execute_selection_gt.png"));
        executeSelectionItem.setToolTipText("Execute selection (F9)");
        executeSelectionItem.addSelectionListener(new ExecuteSelectionListener(this));
        // Starts disabled because no text is selected yet; the modify and selection listeners and
        // updateToolbarState turn it on when a selection exists.
        executeSelectionItem.setEnabled(false);

        ToolItem separator2 = new ToolItem(toolBar, SWT.SEPARATOR);
        separator2.setWidth(TOOL_ICON_CELL_SIZE);
        Label sep2 = new Label(toolBar, SWT.NONE);
        sep2.setEnabled(false);
        sep2.setSize(0, 0);
        separator2.setControl(sep2);

        ToolItem clearResultTabsToolItem = new ToolItem(toolBar, SWT.PUSH);
        clearResultTabsToolItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/clear_result_tabs_gt.png"));
        clearResultTabsToolItem.setToolTipText("Clear the result tabs");
        clearResultTabsToolItem.addSelectionListener(new ClearTabsListener(this));

        // Check item initialised from the loaded setting; its tooltip shows the MOD2+MOD3+P
        // shortcut that handleKey maps to the same toggle.
        ToolItem retainTabsToolItem = new ToolItem(toolBar, SWT.CHECK);
        retainTabsToolItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/retain_previous_tabs_gt.png"));
        retainTabsToolItem.setToolTipText("Retain previous result tabs (" + WidgetUtils.formatAccelerator(SWT.MOD3 | SWT.MOD2 | 'P') + ")");
        retainTabsToolItem.addSelectionListener(new RetainTabsListener(this));
        retainTabsToolItem.setSelection(retainTabs);

        ToolItem separator3 = new ToolItem(toolBar, SWT.SEPARATOR);
        separator3.setWidth(TOOL_ICON_CELL_SIZE);
        Label sep3 = new Label(toolBar, SWT.NONE);
        sep3.setEnabled(false);
        sep3.setSize(0, 0);
        separator3.setControl(sep3);

        ToolItem rawShellToolItem = new ToolItem(toolBar, SWT.CHECK);
        rawShellToolItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/shell_tn.png"));
        rawShellToolItem.setToolTipText("Raw shell mode - pass commands to the shell and show shell output directly (" + WidgetUtils.formatAccelerator(SWT.MOD3 | SWT.MOD2 | 'R') + ")");
        rawShellToolItem.addSelectionListener(new RawShellListener(this));
        rawShellToolItem.setSelection(showRawShell);
        Link link = new Link(panel, SWT.NONE);
        // The vertical indent differs by platform: 4 pixels on Mac, 2 elsewhere.
        link.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(17, Platform.isMac() ? 4 : 2).create());
        link.setText("<a>Shell Methods Reference</a>");
        link.addSelectionListener(new ShellMethodsLinkListener(this));

        // Enabled later by onConnectionChanged once the session reports a connection, and disabled
        // again when the shell terminates.
        toolBar.setEnabled(false);
    }

    /**
     * Flips retention and persists it in the shared settings; addResult reads the field at the
     * next new operation.
     */
    final void toggleRetainTabs() {
        retainTabs = !retainTabs;
        AppProperties.INSTANCE.getIntelliShellSettings().setRetainPreviousResultTabs(retainTabs);
        Logger.debug("retainPreviousResultTabs = " + retainTabs);
    }

    /**
     * Flips raw mode and persists it; executeCommands passes the current value with each command,
     * so the change applies from the next run.
     */
    final void toggleRawShell() {
        showRawShell = !showRawShell;
        AppProperties.INSTANCE.getIntelliShellSettings().setShowRawShellOutput(showRawShell);
        Logger.debug("showRawShellOutput = " + showRawShell);
    }

    private void addMenuListener() {
        Menu editMenu = editor.getContextMenu();
        editMenu.addMenuListener(new EditorMenuListener(this, editMenu));
    }

    /**
     * Empties the link and returns state to NONE; it does not change which panel the stack shows.
     */
    private void clearRestartLink() {
        state = ShellState.NONE;
        restartLink.setText("");
        topPanel.layout();
    }

    /**
     * The session receives both callbacks and the optional supplier; each callback hops to the UI
     * thread itself before touching widgets.
     */
    private ShellSession createSession() {
        return new ShellSession(
                connection,
                databaseName,
                this::onConnectionChanged,
                this::onShellTerminated,
                MongoTool.MONGO.get(),
                connectionSupplier
        );
    }

    /**
     * A status with no lines is replaced by a single "\n" that keeps the connection info and error
     * flag, so the message tab always has text.
     */
    public void onConnectionChanged(ExecutionStatus newStatus) {
        final ExecutionStatus status = (newStatus.getLineCount() > 0) ? newStatus : new ExecutionStatus("\n", 1, newStatus.getConnectionInfo(), newStatus.isError());
        getDisplay().asyncExec(() -> {
            if (isDisposed() || getDisplay().isDisposed()) {
                return;
            }

            // The + binds inside the non-error branch, so an error gets no suffix. Otherwise one
            // newline is added if the text already ends with one, two if not, then the hint: "ok"
            // becomes "ok\n\nConnected: you can now ...", while "ok\n" gets just one more "\n".
            String newline = (status.isError()) ? ""
                    : (status.getText().endsWith("\n") ? "\n" : "\n\n")
                    + "Connected: you can now execute commands from the editor above.";
            addResult(createMessage(status.getText() + newline, "<connected>"));
            updateConnectionInfo(status);
            // Resets the run flag so the execute entry points accept commands once `connected` is
            // set below.
            executing = false;
            // Set only after the "Connected" message has been added. That keeps both connect
            // messages out of `resultShown`, and every execute entry point waits for this flag.
            connected = true;
            toolBar.setEnabled(true);
        });
    }

    private ShellStyle translateSettings(ShellSettings settings) {
        return host.controller.createStyle(settings);
    }

    /**
     * Destroys the current session, shows a fresh connecting message and starts a new session; the
     * editor and toolbar are re-enabled and the restart link cleared straight away, before the new
     * session reports its connection.
     */
    final void restartShell() {

        if (session != null) {
            session.destroy();

        }
        // Added before the new session is created, so the message tab is in place before any
        // callback of that session.
        addResult(createMessage("Connecting...", "<connect>"));
        session = createSession();
        shellAvailable = true;
        editor.setEnabled(true);
        toolBar.setEnabled(true);
        updateToolbarState();
        clearRestartLink();
        layout(true, true);
        editor.setFocus();
    }

    /**
     * Uses a zero-length range at the caret even if text is selected, so F6 targets the statement
     * under the cursor.
     */
    final void executeStatementAtCursor() {
        if (!connected || executing) {
            return;
        }
        StyledText textWidget = editor.getViewer().getTextWidget();
        int cursorPosition = textWidget.getCaretOffset();
        Point statementRange = new Point(cursorPosition, cursorPosition);
        executeRange(statementRange, ExecuteMode.EXECUTE_AT_CURSOR);
    }

    /**
     * MOD1+Enter path: a non-empty selection runs as a selection, an empty one as the statement at
     * the caret.
     */
    private void executeCurrentStatement() {
        if (!connected || executing) {
            return;
        }
        Point statementRange = getSelectionOrCaret();
        boolean isSingleCharacterCaretMove = statementRange.x == statementRange.y;
        ExecuteMode executionMode = isSingleCharacterCaretMove
                ? ExecuteMode.EXECUTE_AT_CURSOR
                : ExecuteMode.EXECUTE_SELECTION;
        executeRange(statementRange, executionMode);
    }

    /**
     * Checks emptiness twice, first on the whole editor text and then on the statement extracted
     * for the range, showing the no-commands dialog for either. Errors are reported with the
     * statement's lines shown and with wording chosen by whether the range is a caret or a
     * selection.
     */
    private void executeRange(Point range, ExecuteMode executionMode) {
        String scriptText = editor.getViewer().getTextWidget().getText();
        if (scriptText.trim().isEmpty() || isEmptyScript(scriptText)) {
            showNoCommandsMessage(executionMode);
            return;
        }

        String statementText = extractStatement(range, scriptText);

        if (statementText.trim().isEmpty() || isEmptyScript(statementText)) {
            showNoCommandsMessage(executionMode);
            return;
        }

        // prepareScript is applied only after extraction, so statement boundaries are found on the
        // raw editor text whose offsets match the range.
        String script = IdentifierUtils.prepareScript(statementText);
        boolean isSingleCharacterCaretMove = range.x == range.y;
        String text = isSingleCharacterCaretMove
                ? "statement at the current cursor position"
                : "selection";

        // `reportScriptErrors` returns true when errors were found and already reported.
        if (reportScriptErrors(script, text, isSingleCharacterCaretMove, true)) {
            return;
        }

        executeCommands(script);
    }

    /**
     * An empty selection already has x == y; the caret offset is copied into both ends so the
     * range sits at the cursor.
     */
    private Point getSelectionOrCaret() {
        StyledText textWidget = editor.getViewer().getTextWidget();
        Point statementRange = textWidget.getSelection();
        if (statementRange.x == statementRange.y) {
            int cursorPosition = textWidget.getCaretOffset();
            statementRange.x = cursorPosition;
            statementRange.y = cursorPosition;
        }
        return statementRange;
    }

    /**
     * Every statement of every range overlapping the given range is collected and the span
     * covering them all is returned. When none overlap, the first range that only touches it is
     * used, and with neither the result is "", which executeRange treats as no commands.
     */
    private String extractStatement(Point range, String scriptText) {
        List<StatementRange> statementRanges = StatementParser.splitStatements(scriptText);
        List<ParseContext2> linksAtCursor = statementRanges.stream()
                .filter(statementRange -> statementRange.overlaps(range))
                .flatMap(statementRange -> statementRange.getStatements().stream())
                .collect(Collectors.toList());

        if (!linksAtCursor.isEmpty()) {
            return extractRange(linksAtCursor, scriptText);
        } else {
            for (StatementRange statementRange : statementRanges) {
                if (statementRange.touches(range)) {
                    return extractRange(statementRange.getStatements(), scriptText);
                }
            }
        }
        return "";
    }

    /**
     * Takes the smallest start index and the largest stop index over all statements; a missing
     * start token counts as 0 and a missing stop token as the last character. ANTLR stop indexes
     * are inclusive, hence end + 1. Example: statements spanning 4..10 and 15..20 give
     * substring(4, 21), with the text between them included.
     */
    private String extractRange(List<ParseContext2> ll, String scriptText) {
        int start = Integer.MAX_VALUE;
        int end = Integer.MIN_VALUE;
        for (ParseContext2 link : ll) {
            start = Math.min(link.getStart() == null ? 0 : link.getStart().getStartIndex(), start);
            end = Math.max(link.getStop() == null ? scriptText.length() - 1 : link.getStop().getStopIndex(), end);
        }
        return scriptText.substring(start, end + 1);
    }

    final void executeScript() {
        if (!connected || executing) {
            return;
        }
        // No selection text: executeText then runs, and names, the whole script.
        executeText("", ExecuteMode.EXECUTE_SCRIPT);
    }

    /**
     * Passes the selected text; if nothing is selected the string is empty and executeText then
     * runs the whole script.
     */
    final void executeSelection() {
        if (!connected || executing) {
            return;
        }
        executeText(editor.getViewer().getTextWidget().getSelectionText(), ExecuteMode.EXECUTE_SELECTION);
    }

    /**
     * An empty initialText means the whole editor text; either way the text is trimmed before the
     * emptiness and error checks, and errors are reported without echoing the script lines.
     */
    private void executeText(String initialText, ExecuteMode executionMode) {
        boolean isEntireScript = initialText.isEmpty();
        String script = isEntireScript
                ? Strings.nullToEmpty(editor.getViewer().getTextWidget().getText()).trim()
                : Strings.nullToEmpty(initialText).trim();

        if (script.isEmpty() || isEmptyScript(script)) {
            showNoCommandsMessage(executionMode);
            return;
        }

        String scriptText = IdentifierUtils.prepareScript(script);
        String scriptSpecification = isEntireScript ? "script" : "selection";
        if (reportScriptErrors(scriptText, scriptSpecification, true, false)) {
            return;
        }

        executeCommands(scriptText);
    }

    /**
     * Any mode other than cursor or selection, EXECUTE_SCRIPT included, gets the script wording.
     */
    public void showNoCommandsMessage(ExecuteMode executionMode) {
        String title = "Script contains no executable commands";
        String message = "The script you are attempting to execute contains no executable commands.";
        if (ExecuteMode.EXECUTE_AT_CURSOR.equals(executionMode)) {
            title = "No executable commands at cursor";
            message = "There are no executable commands at the current cursor position.";
        } else if (ExecuteMode.EXECUTE_SELECTION.equals(executionMode)) {
            title = "Selection contains no executable commands";
            message = "The selection you are attempting to execute contains no executable commands.";
        }

        Dialogs.openInformation(getShell(), title, message);
    }

    /**
     * Returns true when an error dialog was shown. Errors collected by ParseListener take
     * precedence; only without them do the parser's syntax errors count, and then the dialog just
     * says the text is invalid. Script lines and errors are each cut to 10 plus a "..." entry.
     * With showLines false the text reads "The script cannot be executed as it contains the
     * following ..." and then the list; with it the script lines sit between "The script:" and
     * "cannot".
     */
    public boolean reportScriptErrors(String script, String scriptSpecification, boolean singleScript, boolean showLines) {
        ParseResult parseResult = new ShellParser(script).parse();
        List<String> errors = new ArrayList<>();
        // ParseListener appends its findings to `errors` while it walks the tree.
        ParseTreeWalker.DEFAULT.walk(new ParseListener(this, errors), parseResult.getTree());
        final int MAX_ERROR_COUNT = 10;
        boolean scriptContainsErrors = !errors.isEmpty();
        if (scriptContainsErrors) {
            List<String> scriptLines = Splitter.on('\n').splitToList(script);
            if (scriptLines.size() > MAX_ERROR_COUNT) {
                scriptLines = new ArrayList<>(scriptLines.subList(0, MAX_ERROR_COUNT));
                scriptLines.add("...");
            }
            // After cutting, the list holds 11 entries including "...", so pluralize sees more
            // than one.
            if (errors.size() > MAX_ERROR_COUNT) {
                errors = new ArrayList<>(errors.subList(0, MAX_ERROR_COUNT));
                errors.add("...");
            }
            Dialogs.openError(getShell(), "Script contains errors",
                    "The " + scriptSpecification + (!showLines ? " " : ":\n\n" + Joiner.on('\n').join(scriptLines) + "\n\n") + "cannot be executed as " + (
                            singleScript ? "it contains" : "they contain") + " the following " + StringUtils2.pluralize("error", errors.size()) + ":\n\n" + Joiner.on('\n').join(errors));
        } else if (parseResult.getNumberOfSyntaxErrors() > 0) {
            // Syntax errors that the listener did not report still block execution.
            scriptContainsErrors = true;
            List<String> scriptLines = Splitter.on('\n').splitToList(script);
            if (scriptLines.size() > MAX_ERROR_COUNT) {
                scriptLines = new ArrayList<String>(scriptLines.subList(0, MAX_ERROR_COUNT));
                scriptLines.add("...");
            }
            Dialogs.openError(getShell(), "Script contains errors", "The " + scriptSpecification + (!showLines ? " " : ":\n\n" + Joiner.on('\n').join(scriptLines) + "\n\n") + (
                    singleScript ? "is" : "are") + " invalid and cannot be executed.");
        }
        return scriptContainsErrors;

    }

    // True when the script parses cleanly and the walker finds nothing to execute
    private boolean isEmptyScript(String script) {
        // The one-element arrays act as counters that the listener increments in place. A script
        // with syntax errors is not empty, so callers go on to reportScriptErrors and show the
        // errors instead of the no-commands dialog.
        ParseResult parseResult = new ShellParser(script).parse();
        int[] parseCount = new int[]{0};
        int[] syntaxErrorCount = new int[]{0};
        ParseTreeWalker.DEFAULT.walk(new SyntaxListener(this, parseCount, syntaxErrorCount), parseResult.getTree());
        return parseResult.getNumberOfSyntaxErrors() == 0 && syntaxErrorCount[0] == 0 && parseCount[0] == 0;
    }

    /**
     * Blank scripts return before any state changes. Otherwise the run is marked started on the UI
     * thread, numbered, and handed to the session on a daemon thread, off the UI thread.
     */
    private void executeCommands(String script) {

        if (Strings.nullToEmpty(script).trim().isEmpty()) {
            return;
        }

        beginExecution();
        // The callback captures this id; any later increment, from a new run or a discard, makes
        // results carrying it stale. Example: run 0 is discarded and executionId becomes 1, so
        // results of run 0 arriving afterwards are dropped.
        final int id = ++executionId;
        new NamedDaemonThread(() -> {
            try {
                // Raw mode is read once, when the command is built. Each result is posted to the
                // UI thread unless the panel is already disposed; the callback returns null.
                session.execute(new ShellCommand(script, showRawShell, result -> {
                    if (!isDisposed()) {
                        getDisplay().asyncExec(() -> {
                            // Results of a discarded or superseded execution are dropped
                            if (id != executionId) {
                                return;
                            }
                            if (isDisposed()) {
                                return;
                            }
                            addResult(result);
                        });
                    }
                    return null;
                }));
            } catch (Exception e) {
                // A failure thrown by the session is reported on the UI thread, where
                // showExecutionError also ends the run.
                getDisplay().asyncExec(() -> showExecutionError(e));
            }
        }, "IntelliShell::executeCommands").start();

    }

    /**
     * Starts at -1, so the first run gets id 0; it is incremented by executeCommands and by the
     * discard action and compared in the posted result task.
     */
    protected int executionId = -1;

    /**
     * Logs the exception, shows its message and ends the run, so the buttons come back and the
     * progress tab goes away.
     */
    public void showExecutionError(Exception e) {
        Logger.debug(e, "Execution error");
        Dialogs.openError(getShell(), "Unable to execute commands", "Unable to execute the selected commands:\n\n" + e.getMessage());
        endExecution();
    }

    final void clearResultTabs() {
        WidgetUtils.disposeTabs(resultTabs);
    }

    /**
     * Returns null when no tab is selected, the tab is disposed, or its control is not a
     * ResultsPanelBase2, as with the plain Composite panels built for script and text output.
     */
    public ResultsPanelBase2 getActiveResult() {
        CTabItem itemActive = resultTabs.getSelection();
        if (itemActive == null || itemActive.isDisposed()) {
            return null;
        }

        if (itemActive.getControl() instanceof ResultsPanelBase2) {
            return (ResultsPanelBase2) itemActive.getControl();
        }

        return null;
    }

    @Override
    public boolean exportResults() {
        // Only panels that also implement Exportable can export; anything else gets an error
        // dialog and false.
        ResultsPanelBase2 resultsPanel = getActiveResult();
        if (resultsPanel instanceof Exportable) {
            return ((Exportable) resultsPanel).exportResults();
        }
        Dialogs.openError(getShell(), "Export", "No exportable data");
        return false;
    }

    @Override
    public void exportWith(ExportMode exportMode) {
        ResultsPanelBase2 resultsPanel = getActiveResult();
        if (resultsPanel instanceof Exportable) {
            ((Exportable) resultsPanel).exportWith(exportMode);
        }

        // The operations view is hidden whether or not anything was exported.
        host.hideOperations();
    }

    private Composite createPanel(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        panel.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).create());
        return panel;
    }

    /**
     * Runs on the UI thread for each result, the connect messages included. It decides whether the
     * result starts a new operation, clears old tabs when required, builds a tab matching the
     * result type, updates the header from any status and ends the run when the request is the
     * last one.
     */
    public void addResult(ShellResult result) {

        if (resultTabs.isDisposed()) {
            return;
        }

        // Results produced for the same ShellCommand share its id, so they count as one operation
        // and add tabs side by side instead of clearing each other.
        final UUID operationId = result.getRequest().getCommand().getId();
        final UUID previousOperationId = lastOperationId;
        final boolean newOperation = !operationId.equals(lastOperationId);
        if (newOperation) {
            lastOperationId = operationId;
            // Old tabs are kept only when retaining is on and a real result has already been
            // shown. The "Connecting..." and "Connected" messages come before `connected` is true,
            // so they never set `resultShown`. The first real result therefore always clears
            // them, even with retaining on.
            if (!retainTabs || !resultShown) {
                disposeResultTabs();
            }
        }
        if (connected) {
            resultShown = true;
        }

        // Tab tooltips show at most 10 lines of the request source.
        final int TOOLTIP_SIZE = 10;

        // For the data result types only the first tab of a new operation is selected and brings
        // the results view forward; later tabs of the same operation are added behind it.
        if (result instanceof CollectionResult) {
            final CollectionResult collectionResult = (CollectionResult) result;
            CTabItem outputTab = WidgetUtils.createTab(resultTabs, SWT.CLOSE);
            outputTab.setText(" " + collectionResult.getTitle());
            outputTab.setToolTipText(StringUtils2.abbreviateLines(TOOLTIP_SIZE, true, collectionResult.getRequest().getSource()));
            CollectionRunner outputPanel = new CollectionOutputTab(this, resultTabs, host.controller, AppProperties.INSTANCE.getDefCollView());
            outputPanel.setDuration(collectionResult.getDuration());
            // The tab reopens the collection from the connection, the current database name and
            // the cursor's collection and query, rather than from data held in the result.
            outputPanel.open(connection, databaseName, collectionResult.getCursorInfo().getCollectionName(), collectionResult.getCursorInfo().getQuery());
            outputPanel.setExportEnabled(true);
            outputPanel.setSourceName("IntelliShell output");
            outputTab.setControl(outputPanel);

            if (newOperation) {
                resultTabs.setSelection(outputTab);
                host.showResults(true, getShell());
                outputPanel.setFocusControl(editor.getViewer().getTextWidget());
            }
        } else if (result instanceof ListResult) {
            final ListResult listResult = (ListResult) result;
            CTabItem outputTab = WidgetUtils.createTab(resultTabs, SWT.CLOSE);
            outputTab.setText(" " + listResult.getTitle());
            outputTab.setToolTipText(StringUtils2.abbreviateLines(TOOLTIP_SIZE, true, listResult.getRequest().getSource()));
            final CursorResultsView outputPanel = new ListOutputTab(this, resultTabs, listResult.getCursor(), this.host.controller, AppProperties.INSTANCE.getDefCollView(), outputTab);
            outputPanel.setExportEnabled(true);
            outputPanel.setSourceName("IntelliShell output");
            outputPanel.setDuration(listResult.getDuration());
            outputTab.setControl(outputPanel);

            if (newOperation) {
                resultTabs.setSelection(outputTab);
                host.showResults(true, getShell());
                outputPanel.setFocusControl(editor.getViewer().getTextWidget());
            }
        } else if (result instanceof DocumentsResult) {
            final DocumentsResult documentsResult = (DocumentsResult) result;
            CTabItem outputTab = WidgetUtils.createTab(resultTabs, SWT.CLOSE);
            outputTab.setText(" " + documentsResult.getTitle());
            outputTab.setToolTipText(StringUtils2.abbreviateLines(TOOLTIP_SIZE, true, documentsResult.getRequest().getSource()));
            // Paging is enabled only when more than one document came back.
            final PagedDocumentsPanel outputPanel = new DocumentsOutputTab(this, resultTabs, this.host.controller, AppProperties.INSTANCE.getDefCollView(), documentsResult.getDocuments().size() > 1);
            outputPanel.setExportEnabled(true);
            outputPanel.setSourceName("IntelliShell output");
            outputPanel.setDuration(documentsResult.getDuration());
            outputPanel.setDocuments(documentsResult.getDocuments());
            outputTab.setControl(outputPanel);
            if (newOperation) {
                resultTabs.setSelection(outputTab);
                host.showResults(true, getShell());
                outputPanel.setFocusControl(editor.getViewer().getTextWidget());
            }
        } else if (result instanceof ValueResult) {
            final ValueResult valueResult = (ValueResult) result;
            CTabItem outputTab = WidgetUtils.createTab(resultTabs, SWT.CLOSE);
            outputTab.setText(" " + valueResult.getTitle());
            outputTab.setToolTipText(StringUtils2.abbreviateLines(TOOLTIP_SIZE, true, valueResult.getRequest().getSource()));
            final DocumentViewPanel outputPanel = new ValueOutputTab(this, resultTabs, this.host.controller, AppProperties.INSTANCE.getDefCollView(), new BsonConverter());
            outputPanel.setExportEnabled(true);
            outputPanel.setSourceName("IntelliShell output");
            outputPanel.setDuration(valueResult.getDuration());
            outputPanel.showDocument(valueResult.getValue());
            outputTab.setControl(outputPanel);

            if (newOperation) {
                resultTabs.setSelection(outputTab);
                host.showResults(true, getShell());
                outputPanel.setFocusControl(editor.getViewer().getTextWidget());
            }
        } else if (result instanceof ScriptResult) {
            ScriptResult scriptResult = (ScriptResult) result;
            boolean nonEmptyOutput = !Strings.nullToEmpty(scriptResult.getOutput()).isEmpty();
            // A script result is shown when it printed something, or when it is the only statement
            // and starts a new operation.
            boolean singleOperation = scriptResult.getRequest().getStatementCount() == 1 && newOperation;
            boolean showOutput = nonEmptyOutput || singleOperation;
            if (!showOutput) {
                // Hidden output gives the operation id back, so the next result of the same run
                // still counts as new and gets selected. Example: in a three-statement run whose
                // first statement prints nothing, the second statement's tab becomes the selected
                // one.
                lastOperationId = previousOperationId;
            } else {
                CTabItem scriptTab = WidgetUtils.createTab(resultTabs, SWT.CLOSE);
                scriptTab.setText(" " + scriptResult.getTitle());
                scriptTab.setToolTipText(StringUtils2.abbreviateLines(TOOLTIP_SIZE, true, scriptResult.getRequest().getSource()));

                Composite outputPanel = createPanel(resultTabs);
                EditorPanel scriptPanel = new EditorPanel(outputPanel, SWT.NONE, 22);
                scriptPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
                scriptPanel.getViewer().getTextWidget().setText(Strings.nullToEmpty(scriptResult.getOutput()));
                ResultEditor outputEditor = new ResultEditor(WidgetUtils.createStatusComposite(outputPanel, 1), SWT.NONE);
                outputEditor.getStatusBar().setDuration(scriptResult.getDuration());
                scriptTab.setControl(outputPanel);
                if (newOperation) {
                    resultTabs.setSelection(scriptTab);
                    host.showResults(false, getShell());
                }
            }
        } else if (result instanceof TextResult) {
            TextResult textResult = (TextResult) result;
            boolean nonEmptyOutput = !Strings.nullToEmpty(textResult.getStatus().getText()).isEmpty();
            // Unlike script results, a single-statement text result is shown even when it is not a
            // new operation, and a hidden one leaves lastOperationId unchanged.
            boolean singleOperation = textResult.getRequest().getStatementCount() == 1;
            boolean showOutput = nonEmptyOutput || singleOperation;
            if (showOutput) {
                CTabItem scriptTab = WidgetUtils.createTab(resultTabs, SWT.CLOSE);
                scriptTab.setText(" " + textResult.getTitle());
                scriptTab.setToolTipText(StringUtils2.abbreviateLines(TOOLTIP_SIZE, true, textResult.getRequest().getSource()));

                Composite outputPanel = createPanel(resultTabs);
                EditorPanel scriptPanel = new EditorPanel(outputPanel, SWT.NONE, 22);
                scriptPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
                scriptPanel.getViewer().getTextWidget().setText(Strings.nullToEmpty(textResult.getStatus().getText()));
                ResultEditor outputEditor = new ResultEditor(WidgetUtils.createStatusComposite(outputPanel, 1), SWT.NONE);
                outputEditor.getStatusBar().setDuration(textResult.getDuration());
                scriptTab.setControl(outputPanel);
                if (newOperation) {
                    resultTabs.setSelection(scriptTab);
                    host.showResults(false, getShell());
                }
            }
        }
        // Status-bearing results refresh the header, which also picks up database or user switches
        // made by the commands themselves.
        if (result.hasStatus()) {
            updateConnectionInfo(result.getStatus());
        }

        // Only the request flagged last ends the run; earlier results of a multi-statement run
        // leave the progress tab and the disabled buttons in place.
        if (result.getRequest().isLast()) {
            endExecution();
        }
        // On Linux the tabs are packed and redrawn now, while sizing, layout and focus move to a
        // later UI task.
        if (Platform.isLinux()) {
            resultTabs.pack();
            resultTabs.getParent().redraw();
            resultTabs.getDisplay().asyncExec(() -> {
                // GTK paints a results panel shown in a folder whose tabs were all disposed only
                // after its size changes, so the selected tab's control is shrunk before the layout.
                CTabItem selected = resultTabs.isDisposed() ? null : resultTabs.getSelection();
                if (selected != null && selected.getControl() != null && !selected.getControl().isDisposed()) {
                    selected.getControl().setSize(0, 0);
                }
                resultTabs.getParent().layout(true, true);
                // The editor takes focus back only while the shell is available, so after a
                // termination the restart link keeps focus.
                if (shellAvailable) {
                    editor.setFocus();
                }
            });
        } else {
            if (shellAvailable) {
                editor.setFocus();
            }
        }
    }

    /**
     * Sets the run flag and disables the execute buttons, removes a leftover progress tab, and
     * selects a new one whose action offers to discard the run.
     */
    private void beginExecution() {
        executing = true;
        updateToolbarState();
        if (discardTab != null && !discardTab.isDisposed()) {
            discardTab.dispose();
        }
        // Discard action: any answer other than 0 keeps the run going. Otherwise the progress tab
        // goes, executionId moves on so late results are dropped, restartPending makes
        // onShellTerminated restart the session instead of showing the link, and the session is
        // destroyed before the run is ended.
        discardTab = WidgetUtils.createProgressTab(resultTabs, true, false, () -> {
            // 3 is the question dialog type
            if (Dialogs.askWithToggle(
                    getShell(),
                    "Discard Operation",
                    "IntelliShell runs on top of a mongo shell process. To discard your current operation, the underlying mongo shell process will be terminated and relaunched.\n\nPlease note that this may not actually cancel the current operation on the server. Please consider using MongoChef's Current Operations monitor to explicitly kill long-running, discarded operations.",
                    3,
                    "cancel_warning_intellishell",
                    "Discard Operation",
                    IDialogConstants.CANCEL_LABEL,
                    true,
                    1
            ) != 0) {
                return;
            }

            if (!WidgetUtils.isNullOrDisposed(discardTab)) {
                discardTab.dispose();
            }
            // Makes every result still carrying the old id stale.
            executionId++;
            // Set before the session is destroyed, so it is in place by the time onShellTerminated
            // reads it.
            restartPending = true;
            session.destroy();
            endExecution();
        });
        resultTabs.setSelection(discardTab);
    }

    /**
     * Works whether or not a progress tab exists: it clears the flag, drops any progress tab and
     * recomputes the buttons.
     */
    private void endExecution() {
        executing = false;
        if (discardTab != null && !discardTab.isDisposed()) {
            discardTab.dispose();
        }
        discardTab = null;
        updateToolbarState();
    }

    /**
     * The buttons are enabled only while the shell is available and no run is active.
     */
    private void updateToolbarState() {
        if (shellAvailable && !executing) {
            enableExecuteButtons();
        } else {
            disableExecuteButtons();
        }
    }

    private void enableExecuteButtons() {
        executeAllItem.setEnabled(true);
        executeCursorItem.setEnabled(true);
        // Execute-selection additionally needs selected text.
        executeSelectionItem.setEnabled(!editor.getViewer().getTextWidget().getSelectionText().isEmpty());
    }

    private void disableExecuteButtons() {
        executeAllItem.setEnabled(false);
        executeCursorItem.setEnabled(false);
        executeSelectionItem.setEnabled(false);
    }

    /** Disposes every result tab but the progress tab of a run still going, so it can still be discarded. */
    public void disposeResultTabs() {
        for (CTabItem tabItem : resultTabs.getItems()) {
            if (tabItem != discardTab) {
                tabItem.dispose();
            }
        }
    }

    /**
     * Refreshes the header fields from a status. With the shell gone it only shows the restart
     * panel. A good status is compared field by field with the current host, database and user; a
     * bad one clears the database, and the host too when the session is disconnected, but only if
     * something was shown. Label updates are posted to the UI thread and happen only when
     * something changed.
     */
    private void updateConnectionInfo(final ExecutionStatus status) {
        if (!shellAvailable) {
            showRestartPanel();
            return;
        }

        if (status == null) {
            return;
        }
        boolean connectionChanged = false;
        final ConnectionInfo2 connectionInfo = status.getConnectionInfo();
        if (connectionInfo != null && connectionInfo.isOk()) {
            String newConnectedHost = describeConnection(connectionInfo);
            String newDatabaseName = connectionInfo.getDatabase();
            String newUserName = connectionInfo.getUser();
            if (!Objects.equals(newConnectedHost, connectedHost)) {
                Logger.debug("Connection has changed from '" + connectedHost + "' to '" + newConnectedHost + "'.");
                connectionChanged = true;
                // A status without a host keeps the previous description, yet still counts as a
                // change.
                newConnectedHost = (Strings.isNullOrEmpty(connectionInfo.getHost()))
                        ? connectedHost
                        : newConnectedHost;
            }
            if (!Objects.equals(newDatabaseName, databaseName)) {
                Logger.debug("Database has changed from '" + databaseName + "' to '" + newDatabaseName + "'.");
                connectionChanged = true;
            }
            if (!Objects.equals(newUserName, userName)) {
                Logger.debug("User has changed from '" + userName + "' to '" + newUserName + "'.");
                connectionChanged = true;
            }
            connectedHost = newConnectedHost;
            databaseName = newDatabaseName;
            userName = newUserName;
            // The session is told the database on every good status, changed or not.
            session.setDatabase(databaseName);
        } else {
            Logger.debug("Status not OK: " + status.getConnectionInfo());
            // With neither a host nor a database known there is nothing to clear, and the header
            // stays as it is.
            boolean hasConnection = !Strings.isNullOrEmpty(connectedHost) || databaseName != null;
            if (hasConnection) {
                if (session.isDisconnected()) {
                    connectedHost = "";
                }
                databaseName = null;
                connectionChanged = true;
                session.setDatabase(databaseName);
            }
        }
        final boolean layoutChanged = connectionChanged;
        if (layoutChanged) {
            // Switches to the details panel and excludes the user icon and label from the grid
            // when no user is known, so the remaining columns close up.
            getDisplay().asyncExec(() -> {
                showDetailsPanel();
                setConnectionLabels(Strings.nullToEmpty(connectedHost), Strings.nullToEmpty(databaseName), Strings.nullToEmpty(userName));
                ((GridData) userIcon.getLayoutData()).exclude = Strings.isNullOrEmpty(userName);
                ((GridData) userLabel.getLayoutData()).exclude = Strings.isNullOrEmpty(userName);
                serverIcon.setVisible(!Strings.isNullOrEmpty(connectedHost));
                databaseIcon.setVisible(!Strings.isNullOrEmpty(databaseName));
                topPanel.layout();
                getParent().redraw();
            });
        }
    }

    private void showRestartPanel() {
        stackLayout.topControl = restartPanel;
        stackPanel.layout();
        topPanel.layout();
    }

    private void showDetailsPanel() {
        stackLayout.topControl = detailsPanel;
        stackPanel.layout();
        topPanel.layout();
    }

    /**
     * Builds "host (type-version) " with a trailing space and leaves out blank parts: host "h1",
     * type "t" and version "v" give "h1 (t-v) ", and without a version "h1 (t) ". If host and type
     * are both blank, the connection's display name is used, but only while the session is
     * connected; otherwise the result is "".
     */
    private String describeConnection(ConnectionInfo2 connectionInfo) {
        StringBuilder buffer = new StringBuilder();
        String host = Strings.nullToEmpty(connectionInfo.getHost()).trim();
        if (!host.isEmpty()) {
            buffer.append(host).append(" ");
        }
        String serverType = Strings.nullToEmpty(connectionInfo.getServerType()).trim();
        if (!serverType.isEmpty()) {
            buffer.append("(").append(serverType);
            String serverVersion = Strings.nullToEmpty(connectionInfo.getVersion()).trim();
            if (!serverVersion.isEmpty()) {
                buffer.append("-").append(serverVersion);
            }
            buffer.append(") ");
        }
        if (buffer.length() == 0) {
            if (!session.isDisconnected()) {
                buffer.append(connection.getDisplayName());
            }
        }
        return buffer.toString();
    }

    /**
     * Set by the discard action and consumed by the next onShellTerminated task, which then
     * restarts the session without asking.
     */
    private volatile boolean restartPending = false;

    /**
     * May be called off the UI thread, hence the disposal checks and the posted task. Once
     * terminated the shell is marked unavailable; after a discard it restarts at once, otherwise
     * the header shows a restart link, the toolbar is disabled and the link takes focus. A restart
     * failure is reported in a dialog.
     */
    public void onShellTerminated() {

        if (isDisposed() || getDisplay().isDisposed()) {
            return;
        }
        getDisplay().asyncExec(() -> {
            if (isDisposed()) {
                return;
            }
            shellAvailable = false;
            if (restartPending) {
                try {
                    // Cleared first, so only one termination per discard restarts automatically.
                    restartPending = false;
                    restartShell();
                } catch (Exception e) {
                    Dialogs.openError(getShell(), "Unable to restart shell", e.getMessage());
                }
            } else {
                state = ShellState.RESTART;
                restartLink.setText("The shell process has terminated. <a>Click here to restart</a>");
                showRestartPanel();
                toolBar.setEnabled(false);
                layout(true, true);
                restartLink.setFocus();
            }
        });
    }

    private VerifyKeyListener createKeyListener() {
        return event -> this.handleKey(event);
    }

    /**
     * Each handled key sets doit to false so it is not inserted. F5, F6 and F9 need no modifier at
     * all, and F9 runs only when text is selected. MOD1+Enter runs the selection or the statement
     * at the caret; MOD1+MOD2+Enter goes through executeSelection, which falls back to the whole
     * script when nothing is selected. MOD1+'/' or MOD1+MOD2+'7' toggle comments, and MOD2+MOD3
     * with 'p' or 'r' flip tab retention and raw mode.
     */
    private void handleKey(VerifyEvent event) {
        if (keysLocked) {
            return;
        }

        if (event.keyCode == SWT.F5
                && (event.stateMask & SWT.MOD1) == 0
                && (event.stateMask & SWT.MOD2) == 0
                && (event.stateMask & SWT.MOD3) == 0
                && (event.stateMask & SWT.MOD4) == 0) {
            event.doit = false;
            executeScript();
        } else if (event.keyCode == SWT.F6
                && (event.stateMask & SWT.MOD1) == 0
                && (event.stateMask & SWT.MOD2) == 0
                && (event.stateMask & SWT.MOD3) == 0
                && (event.stateMask & SWT.MOD4) == 0) {
            event.doit = false;
            executeStatementAtCursor();
        } else if (event.keyCode == SWT.F9
                && (event.stateMask & SWT.MOD1) == 0
                && (event.stateMask & SWT.MOD2) == 0
                && (event.stateMask & SWT.MOD3) == 0
                && (event.stateMask & SWT.MOD4) == 0) {
            event.doit = false;
            if (isTextSelected()) {
                executeSelection();
            }
        } else if (event.keyCode == SWT.CR
                && (event.stateMask & SWT.MOD1) > 0
                && (event.stateMask & SWT.MOD2) == 0
                && (event.stateMask & SWT.MOD3) == 0
                && (event.stateMask & SWT.MOD4) == 0) {
            // MOD2 must be clear here, otherwise this branch would take MOD1+MOD2+Enter before the
            // next one could.
            event.doit = false;
            executeCurrentStatement();
        } else if (event.keyCode == SWT.CR
                && (event.stateMask & SWT.MOD1) > 0
                && (event.stateMask & SWT.MOD2) > 0
                && (event.stateMask & SWT.MOD3) == 0
                && (event.stateMask & SWT.MOD4) == 0) {
            event.doit = false;
            executeSelection();
        } else if ((event.keyCode == '/' && (event.stateMask & SWT.MOD1) > 0
                && (event.stateMask & SWT.MOD2) == 0
                && (event.stateMask & SWT.MOD3) == 0
                && (event.stateMask & SWT.MOD4) == 0)
                || (event.keyCode == '7' && (event.stateMask & SWT.MOD1) > 0
                && (event.stateMask & SWT.MOD2) > 0
                && (event.stateMask & SWT.MOD3) == 0
                && (event.stateMask & SWT.MOD4) == 0)) {
            event.doit = false;
            toggleComment();
        } else if (event.keyCode == 'p'
                && (event.stateMask & SWT.MOD1) == 0
                && (event.stateMask & SWT.MOD2) > 0
                && (event.stateMask & SWT.MOD3) > 0
                && (event.stateMask & SWT.MOD4) == 0
        ) {
            // The checks use lowercase 'p' and 'r' because SWT reports letter keys by their
            // lowercase character even while Shift is held.
            event.doit = false;
            toggleRetainTabs();
        } else if (event.keyCode == 'r'
                && (event.stateMask & SWT.MOD1) == 0
                && (event.stateMask & SWT.MOD2) > 0
                && (event.stateMask & SWT.MOD3) > 0
                && (event.stateMask & SWT.MOD4) == 0
        ) {
            event.doit = false;
            toggleRawShell();
        }
    }

    /**
     * Reads the live widget selection; used by F9 and the modify listener.
     */
    public boolean isTextSelected() {
        return !editor.getViewer().getTextWidget().getSelectionText().isEmpty();
    }

    /**
     * Expands the caret or selection to whole lines, comments them unless every line already
     * starts with "//", uncomments them otherwise, and puts the caret after the replaced block.
     * Example: in "a\nbc\n" with the caret at 3, the range grows to 2..5, "bc\n" becomes "//bc\n"
     * and the caret ends at 7.
     */
    public void toggleComment() {

        StyledText textWidget = editor.getViewer().getTextWidget();
        String text = textWidget.getText();
        if (text.isEmpty()) return;
        Point range = getSelectionOrCaret();
        int offsetStart = range.x;
        int offsetEnd = range.y;
        boolean isSingleCharacterCaretMove = range.x == range.y;
        // A caret at the very end after a final newline sits on an empty last line, so there is
        // nothing to toggle.
        boolean caretAtEOFWithSingleCharacterMove = isSingleCharacterCaretMove
                && range.x > 0
                && range.x == text.length()
                && text.charAt(range.x - 1) == '\n';

        if (caretAtEOFWithSingleCharacterMove) {
            return;
        }
        // A caret at the end of text without a final newline is moved onto the last character, so
        // the backward scan starts inside the text.
        offsetStart = Math.min(offsetStart, text.length() - 1);
        boolean atStartOfLine = true;
        // Walks left to the first character after the previous '\n'. The first step is taken
        // unconditionally, so a start sitting on a '\n' still belongs to the line that '\n' ends.
        for (int i = offsetStart; i >= 0; i--) {
            if (atStartOfLine || text.charAt(i) != '\n') {
                offsetStart = i;
            } else {
                break;
            }
            atStartOfLine = false;
        }
        // Walks right to just past the next '\n', or to the end of the text. For a caret the first
        // position is skipped, so a caret at the start of a line still takes that line; a
        // selection ending right after a '\n' stops there and does not pull in the following line.
        boolean atEndOfLine = true;
        for (int i = offsetEnd, len = text.length(); i <= len; i++) {
            if ((!atEndOfLine || !isSingleCharacterCaretMove) && (i > 0 && text.charAt(i - 1) == '\n')) {
                offsetEnd = i;
                break;
            }
            atEndOfLine = false;
            offsetEnd = i;
        }
        String sourceText = text.substring(offsetStart, offsetEnd);
        boolean commented = isCommented(sourceText);
        String newText;
        if (commented) {
            newText = uncommentLines(sourceText);
        } else {
            newText = commentText(sourceText);
        }
        boolean newTextReplacesLastLine = "//}".equals(sourceText) && "}".equals(newText) && offsetStart + sourceText.length() == text.length();
        if (newTextReplacesLastLine) {
            newText = "}\n";
        }
        textWidget.replaceTextRange(offsetStart, sourceText.length(), newText);
        if (newTextReplacesLastLine) {
            textWidget.replaceTextRange(text.length() - 2, 1, "");
        }
        // The caret goes to the end of the new text, which for a block ending in '\n' is the start
        // of the next line.
        int newCaretPosition = offsetStart + newText.length();
        textWidget.setCaretOffset(newCaretPosition);
    }

    /**
     * True only if every line, the first included, begins with optional whitespace and "//". A
     * trailing '\n' ends the check without an empty line being tested, so "//a\n//b\n" counts as
     * commented, while "//a\n\n//b" does not because the blank line lacks the prefix; such a block
     * gets commented again.
     */
    private boolean isCommented(String textForComment) {
        // Fewer than two characters cannot hold "//".
        if (textForComment == null || textForComment.length() < 2) {
            return false;
        }
        Matcher commentStartMatcher = COMMENT_PATTERN.matcher(textForComment);
        boolean started = commentStartMatcher.find();
        if (!started) {
            return false;
        }
        int lineEnd = textForComment.indexOf('\n');
        if (lineEnd < 0) {
            return true;
        }
        // Each step takes the next line together with its '\n', or the rest of the text at the
        // end.
        for (int lineStart = lineEnd + 1, len = textForComment.length(); lineStart < len; lineStart = lineEnd) {
            lineEnd = textForComment.indexOf('\n', lineStart);
            lineEnd = lineEnd < 0 ? len : lineEnd + 1;
            String currentLine = textForComment.substring(lineStart, lineEnd);
            Matcher currentLineCommentStartMatcher = COMMENT_PATTERN.matcher(currentLine);
            started = currentLineCommentStartMatcher.find();
            if (!started) {
                return false;
            }
        }
        return true;
    }

    /**
     * Prefixes every line, blank ones too, with "//" at column 0. A trailing newline is taken off
     * first and added back afterwards, so the replace does not put a "//" after the last line
     * break.
     */
    public String commentText(String textForComment) {
        boolean endsWithNewline = StringUtils2.endsWithNewline(textForComment);
        String base = StringUtils2.removeTrailingNewline(textForComment);
        String prefix = "//";
        return prefix + base.replace("\n", "\n//") + (endsWithNewline ? "\n" : "");
    }

    /**
     * Handles each line together with its own '\n', so line breaks are copied unchanged; lines
     * without the prefix pass through as they are.
     */
    public String uncommentLines(String textForComment) {
        boolean noNewlinesFound = (textForComment.indexOf('\n') < 0);
        if (noNewlinesFound) {
            return uncommentLine(textForComment);
        }
        StringBuilder buffer = new StringBuilder();
        int lineEnd = -1;
        for (int lineStart = 0, len = textForComment.length(); lineStart < len; lineStart = lineEnd) {
            lineEnd = textForComment.indexOf('\n', lineStart);
            lineEnd = lineEnd < 0 ? len : lineEnd + 1;
            String currentLine = textForComment.substring(lineStart, lineEnd);
            String textForCommentWithPrefixRemoved = uncommentLine(currentLine);
            buffer.append(textForCommentWithPrefixRemoved);

        }
        return buffer.toString();
    }

    /**
     * Removes only the first "//" of the leading match and keeps the indentation: "  //x" becomes
     * "  x" and "////x" becomes "//x", so one toggle undoes one level of commenting.
     */
    public String uncommentLine(String valueLine) {
        Matcher commentStartMatcher = COMMENT_PATTERN.matcher(valueLine);
        boolean started = commentStartMatcher.find();
        if (started) {
            String starter = commentStartMatcher.group();
            String starterWithoutSlashes = starter.replaceFirst("//", "");
            String rest = valueLine.substring(starter.length());
            return starterWithoutSlashes + rest;
        }
        return valueLine;
    }

    /**
     * Asks about unsaved changes first, then lets WidgetUtils.openFile pick and read the file. On
     * success the path and flags are set at once and the text is loaded later on the UI thread;
     * read errors are shown in a dialog. Any throwable raised along the way gets a generic error
     * dialog and is logged.
     */
    @Override
    public void openScript() {
        try {
            promptSaveChanges();
            WidgetUtils.openFile(
                    getShell(),
                    "Open Script",
                    new String[]{"*.js", "*.txt", "*"},
                    new String[]{"JavaScript File (*.js)", "Text File (*.txt)", "All Files (*.*)"},
                    (error) -> {
                        if (isDisposed()) {
                            return;
                        }

                        getDisplay().asyncExec(() -> Dialogs.openError(
                                getShell(),
                                "Open Script",
                                "Could not open script:\n\n" + error.getMessage()
                        ));
                    },
                    (path, content) -> {
                        if (isDisposed()) {
                            return;
                        }

                        this.scriptPath = path;
                        scriptSaved = true;
                        hasScript = true;
                        getDisplay().asyncExec(() -> {
                            editor.getDocument().set(content);
                            setScriptName(path);
                        });
                    }
            );
        } catch (Throwable t) {
            Dialogs.openError(getShell(), "Execution Error", "Could not execute the operation. Please try again.");
            Logger.error(t, "Could not execute the operation. Please try again.");
        }
    }

    @Override
    public void revertScript() {
        // Without a file (never saved or opened, or since removed) there is nothing to go back to.
        if (scriptPath == null || !new File(scriptPath).exists()) {
            return;
        }
        // Reads the file as UTF-8 and replaces the whole document.
        try {
            editor.getDocument().set(new String(java.nio.file.Files.readAllBytes(new File(scriptPath).toPath()), java.nio.charset.StandardCharsets.UTF_8));
            // Set after the document change, since the editor's modify listener clears the flag on
            // every change.
            scriptSaved = true;
        } catch (java.io.IOException e) {
            Dialogs.openError(getShell(), "Revert Script", "Could not read script:\n\n" + e.getMessage());
        }
    }

    @Override
    public void saveScript() {
        // Without a path, or with the file gone, saving falls back to save-as.
        if (scriptPath == null || !new File(scriptPath).exists()) {
            saveScriptAs();
        } else {
            saveToFile(scriptPath);
        }
    }

    @Override
    public void saveScriptAs() {
        try {
            FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
            dialog.setText("Save Script");
            // The dialog confirms before overwriting an existing file; a null return means the
            // dialog was cancelled and nothing is written.
            dialog.setOverwrite(true);
            dialog.setFilterExtensions(new String[]{"*.js", "*.txt", "*"});
            dialog.setFilterNames(new String[]{"JavaScript File (*.js)", "Text File (*.txt)", "All Files (*.*)"});
            WidgetUtils.presetPath(dialog, scriptPath);

            String path = dialog.open();
            if (path == null) return;
            saveToFile(path);
        } catch (Throwable t) {
            Dialogs.openError(getShell(), "Execution Error", "Could not execute the operation. Please try again.");
            Logger.error(t, "Could not execute the operation. Please try again.");
        }
    }

    /**
     * Writes the document text through StringUtils2.writeFile with success and failure callbacks,
     * which post to the UI thread for widget work. Success records the path, marks the script
     * saved, resets the prompt and names the editor tab after the file. Failures are logged and
     * shown over the host window if that window still exists.
     */
    private void saveToFile(String path) {
        StringUtils2.writeFile(
                path,
                editor.getDocument().get(),
                () -> {
                    this.scriptPath = path;
                    scriptSaved = true;
                    savePrompted = false;
                    hasScript = true;
                    getDisplay().asyncExec(() -> {

                        if (isDisposed()) return;
                        setScriptName(path);
                    });
                },
                (Consumer<Exception>) e -> {
                    Logger.debug(e);
                    if (isDisposed()) {
                        return;
                    }
                    getDisplay().asyncExec(() -> {
                        if (host != null && host.getShell() != null && !host.getShell().isDisposed()) {
                            Dialogs.openError(host.getShell(), "Save Script", "Could not save script:\n\n" + e.getMessage());
                        }
                    });
                },
                "IntelliShell"
        );
    }

    /**
     * Uses only the file name, not the full path, as the title of the tab holding this panel, when
     * such a tab is found.
     */
    public void setScriptName(String path) {
        String scriptName = new File(path).getName();
        CTabItem tabItem = WidgetUtils.findTabItem(this);
        if (tabItem != null && !tabItem.isDisposed()) {
            tabItem.setText(scriptName);
        }
    }

    /**
     * Asks at most once per round of edits and only for text tied to a file. savePrompted is set
     * before the other checks, so even an early return counts as having asked. The panel's tab is
     * selected first so the question refers to the visible script; a yes answer saves through
     * saveScript, possibly via a save-as dialog.
     */
    public void promptSaveChanges() {
        if (!hasScript || savePrompted) return;
        savePrompted = true;
        if (isDisposed()) return;
        if (!scriptSaved) {
            CTabItem editorTab = WidgetUtils.findTabItem(this);
            if (editorTab == null) return;
            // A blank tab title falls back to the wording "current script".
            String scriptName = (Strings.nullToEmpty(editorTab.getText()).trim().isEmpty()) ? "current script" : "script '" + editorTab.getText() + "'";
            WidgetUtils.selectTabItem(this);
            if (Dialogs.openQuestion(getShell(), "Save Script", "The " + scriptName + " contains unsaved changes.\n\nWould you like to save the changes now?")) {
                saveScript();
            }
        }
    }

    /**
     * Registers a ShellCloseListener, given this panel, on the window that holds it.
     */
    public void addShellListener2() {
        getShell().addShellListener(new ShellCloseListener(this));
    }

    @Override
    public DatabaseConnection getClient() {
        return connection;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public String getDatabase() {
        return databaseName;
    }

    @Override
    public String getPrefix() {
        return null;
    }

    /**
     * Delegates to the ColorProvider given at construction, or returns null without one.
     */
    @Override
    public Color getColor() {
        if (colorSource != null) {
            return colorSource.getColor();
        }
        return null;
    }
}
