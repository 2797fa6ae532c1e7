/*
 * One editor tab for a stored JavaScript function, placed in the manager panel's tab folder. It
 * holds a name field, a toolbar with save, reload and remove buttons, and a source editor. A null
 * functionName marks a function never saved to the database; reload and remove stay disabled until
 * a save succeeds. Save, reload and remove each call parent.beginCommand first, then
 * parent.functionStore with callbacks that clear the panel's progress state and update this tab.
 * The unsaved flag drives the "* " title prefix and the close confirmation. refreshDetails parses
 * the source, sometimes on a daemon thread, to add argument info to the tooltip.
 */
package unnamed;

import java.util.Arrays;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class FunctionTab extends Composite implements CloseGuard
{
    

    /**
     * Editable function name. saveFunction trims it and compares it with functionName to choose
     * between a plain save and a save-as.
     */
    protected Text nameText;

    /**
     * Parsed details of the current source, starting from an empty source. refreshDetails replaces
     * it, and updateTabTitle reads it for the argument summary.
     */
    StoredJSDetails details = new StoredJSDetails("");
    protected CTabItem tabItem;
    /**
     * Name under which the function is stored in the database, or null for a tab that has never
     * been saved.
     */
    protected String functionName;
    protected EditorPanel editor;
    /**
     * These listener instances are shared. Save and reload go on both the editor's text widget and
     * the name field; Enter-to-save goes only on the name field.
     */
    protected final KeyListener saveShortcutListener = new SaveShortcutListener(this);
    protected final KeyListener enterKeyListener = new SaveOnEnterListener(this);
    protected final KeyListener reloadShortcutListener = new ReloadShortcutListener(this);

    protected ToolItem reloadItem;
    protected ToolItem removeItem;
    /**
     * True while the name or source holds changes not yet saved. Change it through setUnsaved so
     * the tab title stays in step.
     */
    protected boolean unsaved;
    final FunctionManagerPanel parent;

    public FunctionTab(final FunctionManagerPanel parent, String name, String source,
            boolean activate)
    {
        super(parent.tabFolder, SWT.NONE);
        this.parent = parent;
        setLayout( GridLayoutBuilder.fillDefaults().create() );
        setLayoutData( GridDataBuilder.fillDefaults()
                .grab( true, true ).create() );

        // Must run before anything below touches editor, nameText, reloadItem or removeItem,
        // because it creates all of them.
        createEditor(this);

        tabItem = WidgetUtils.createTab( parent.tabFolder, SWT.NONE );
        tabItem.setShowClose(true);
        tabItem.setControl(this);

        this.functionName = name;
        // A tab opened without a name starts out unsaved.
        this.unsaved = (functionName == null);

        if (source == null)
        {
            source = "function () {\n\treturn;\n}";
        }

        // Sources over 1000 characters parse their details on a background thread, so the title is
        // set first to label the tab before those details arrive. Shorter sources parse on this
        // thread inside setSource.
        if (source.length() > 1000)
        {
            updateTabTitle();
            setSource(source, true);
        }
        else
        {
            setSource(source, false);
        }

        // Added after the initial setSource, so the document change made while loading the source
        // never reaches this listener.
        editor.getDocument().addDocumentListener(new DocumentDirtyListener(this, parent));
        editor.attachFocusListener(parent.focusListener);

        editor.getSourceViewer().getTextWidget().addKeyListener(saveShortcutListener);

        editor.getSourceViewer().getTextWidget().addKeyListener(reloadShortcutListener);

        // A new tab takes its name from the panel's shared generation counter, then advances it.
        // With generation at 3 the name is new_func_3 and the counter becomes 4.
        if (name == null)
        {
            nameText.setText("new_func_" + parent.generation);
            parent.generation++;
        }
        else
        {
            nameText.setText(name);
        }
        // Added after the initial setText, so filling in the starting name does not fire the
        // validating listener.
        nameText.addModifyListener(new ValidatingTextListener(this, parent));
        nameText.addKeyListener(saveShortcutListener);
        nameText.addKeyListener(enterKeyListener);
        nameText.addKeyListener(reloadShortcutListener);

        // Reload and remove need a stored name, so both stay disabled for a function that has
        // never been saved.
        reloadItem.setEnabled(functionName != null);
        removeItem.setEnabled(functionName != null);

        if (activate)
        {
            activate();
        }
    }

    /**
     * Opens a blank, unnamed function tab and brings it to the front.
     */
    public FunctionTab(final FunctionManagerPanel parent)
    {
        this(parent, null, null, true);
    }

    public void activate()
    {
        parent.tabFolder.setSelection(this.tabItem);
    }

    /**
     * Stacks the toolbar row above an editor panel, both grabbing the available space.
     */
    protected void createEditor(Composite parent)
    {

        Composite editArea = new Composite(parent, SWT.NONE);

        editArea.setLayout(GridLayoutBuilder.fillDefaults().create());
        editArea.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, true).create());
        createToolBar(editArea);
        editor = new EditorPanel(editArea, SWT.NONE, 13);
        editor.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, true).create());
    }

    /**
     * Lays out three columns: a label, a name field that takes the spare width, and a
     * right-aligned toolbar. The toolbar holds save, reload, a separator, then remove. The save
     * and reload tooltips show their accelerators as formatted by WidgetUtils.
     */
    protected void createToolBar(Composite parent)
    {

        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(GridLayoutBuilder.fillDefaults().numColumns(3).create());
        container.setLayoutData(GridDataBuilder.fillDefaults().indent(0, 10)
                .grab(true, false).create());

        Label nameLabel = new Label(container, SWT.NONE);
        nameLabel.setText("Function name: ");

        nameText = new Text(container, SWT.BORDER);
        nameText.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER)
                .grab(true, false).create());

        Composite buttonContainer = new Composite(container, SWT.NONE);
        buttonContainer.setLayout(GridLayoutBuilder.fillDefaults().create());
        buttonContainer.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.RIGHT, SWT.FILL)
                .create());


        ToolBar buttonBar = new ToolBar(buttonContainer, SWT.NONE);
        ToolItem toolItem = new ToolItem(buttonBar, SWT.PUSH);
        toolItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/save.png"));
        toolItem.setToolTipText("Save to database (" + WidgetUtils.formatAccelerator( SWT.MOD1 + 'S' ) + ")");
        toolItem.addSelectionListener(new SaveFunctionListener(this));

        reloadItem = new ToolItem(buttonBar, SWT.PUSH);
        reloadItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/arrow_refresh.png"));
        reloadItem.setToolTipText("Reload this function from the database (" + WidgetUtils.formatAccelerator( SWT.MOD1 + SWT.SHIFT + 'R' ) + ")");
        reloadItem.addSelectionListener(new ReloadFunctionListener(this));

        // separator
        new ToolItem(buttonBar, SWT.SEPARATOR);

        removeItem = new ToolItem(buttonBar, SWT.PUSH);
        removeItem.setImage(ImageLoader.getImage("/t3/utils/fi/16x16/minus.png"));
        removeItem.setToolTipText("Remove this function from the database.");
        removeItem.addSelectionListener(new RemoveFunctionListener(this));
    }

    /**
     * Replaces the editor content with the source stored under functionName and clears the unsaved
     * flag. It does nothing for a tab never saved, or when beginCommand returns true. Load errors
     * go to parent.handleError.
     */
    public void reloadFunction()
    {

        if ( functionName != null )
        {
            if ( parent.beginCommand("Loading function " + functionName + "...") )
                return;

            parent.functionStore.executeNamed( parent.connection, parent.databaseName,
                    functionName,
                    (String source) ->
                    {
                        parent.setInProgress(false);
                        setSourceText(source);
                        // Also resets the name field to the stored name, discarding any rename
                        // that was typed but not saved.
                        nameText.setText(functionName);
                        setUnsaved(false);
                    },
                    ( String err ) -> parent.handleError(err)
            );
        }

    }

	/**
	 * Deletes the stored function once the user confirms. On success it refreshes the list, shows
	 * a success notice, disposes this tab, and asks the panel to close tabs for that name. A tab
	 * never saved, or a declined confirmation, does nothing.
	 */
	public void removeFunction()
	{
		if (this.functionName != null) {
			if (parent.confirmRemoval(this.functionName)) {

				if (parent.beginCommand("Removing " + this.functionName + "..."))
					return;
				parent.functionStore.executeSingle(parent.connection, parent.databaseName, this.functionName, () ->
		        {
		            parent.setInProgress(false);
		            setUnsaved(true);
		            parent.refreshFunctions();
		            Dialogs.openInfo( getShell(),
		                    "Success",
		                    String.format( "The following function has been successfully removed from the database:%n%n%s", functionName ),
		                    2,
		                    getClass() + "success_delete",
		                    "OK",
		                    true
		            );
		            tabItem.dispose();
		            parent.closeFunctionTabs( Arrays.asList( functionName ) );
		        }, err -> parent.handleError(err)
		        );
			}
		}

	}

    /**
     * Validates the trimmed name, starts a command, converts the editor text and stores it under
     * that name. If the store reports success, the tab adopts the name, clears unsaved, re-parses
     * details (in the background above 5000 characters) and enables reload and remove. A false
     * result only refreshes the list.
     */
    public void saveFunction()
    {
        final String currentName = nameText.getText().trim();
        // For a tab never saved, functionName is null, so this is always true and an overwrite
        // confirmer is requested.
        final boolean saveAs = !currentName.equals(this.functionName);

        // make sure the name is valid
        FunctionNameValidator nameValidator = new FunctionNameValidator();
        // A non-null result is the error message. The save stops here, before any command begins.
        String e = nameValidator.isValid(currentName);
        if (e != null)
        {
            parent.showError(e);
            return;
        }

        String progressMessage = null;

        // Renaming a stored function from calc to calc2 gives "Saving calc as calc2 ...". Every
        // other case gives "Saving calc2 ...".
        if ( saveAs && functionName != null )
            progressMessage = String.format( "Saving %s as %s ...",
                    this.functionName, currentName );
        else
            progressMessage = String.format( "Saving %s ...", currentName );

        if ( parent.beginCommand( progressMessage ) )
            return;

        // Stays null for a plain save under the current name, so no overwrite prompt is requested.
        Supplier overwriteConfirmer = null;
        if ( saveAs )
            overwriteConfirmer = parent.overwriteConfirmer("Save function"
);

        try
        {
            // Conversion runs after beginCommand, so a syntax error goes through handleError,
            // unlike name errors, which use showError.
            FunctionSourceConverter p = createParser();
            final String converted = p.convert(editor.getDocument().get());
            parent.functionStore.executeWithSupplier(
                    parent.connection,
                    parent.databaseName,
                    currentName,
                    converted,
                    overwriteConfirmer,
                    (Boolean success) ->
                    {
                        parent.setInProgress(false);
                        parent.refreshFunctions();
                        if ( success )
                        {
                            functionName = currentName;
                            setUnsaved(false);
                            refreshDetails( converted, converted.length() > 5000 );
                            removeItem.setEnabled(true);
                            reloadItem.setEnabled(true);
                            Dialogs.openInfo( getShell(),
                                    "Save",
                                    String.format( "The following function has been successfully saved to database:%n%n%s", functionName ),
                                    2,
                                    getClass() + "save_success",
                                    "OK",
                                    true
                            );
                        }
                    },
                    ( String err ) -> parent.handleError(err)
            );

        }
        catch (SourceSyntaxException je)
        {
            parent.handleError(je.getMessage());
        }

    }

    /**
     * Converts the source and places the result in the editor, then refreshes details from the
     * unconverted source, on a background thread when fastUpdate is true. If conversion throws, it
     * shows the error through parent.showError, leaves editor and details unchanged and returns
     * false.
     */
    public boolean setSource(String source, boolean fastUpdate)
    {
        try
        {
            FunctionSourceConverter p = createParser();
            String d = p.convert(source);
            editor.getDocument().set(d);
        }
        catch (SourceSyntaxException je)
        {
            parent.showError(je.getMessage());
            return false;
        }

        refreshDetails(source, fastUpdate);

        return true;
    }

    /**
     * Uses the constructor's 1000-character threshold: a 1200-character source parses its details
     * in the background, a 300-character one on the calling thread.
     */
    public boolean setSourceText(String source)
    {
        return setSource(source, source.length() > 1000);
    }

    /**
     * Parses the source into a new StoredJSDetails and, if it is valid, schedules updateTabTitle
     * on the UI thread. When inBackground is false, run() executes the work on the caller's thread
     * and no new thread is started.
     */
    protected void refreshDetails(final String source, boolean inBackground)
    {
        Thread t = new NamedDaemonThread(
                () ->
                {
                    synchronized (details)
                    {
                        details = new StoredJSDetails(source);
                        if (details.isValid())
                        {
                            parent.runOnUiThread(() -> updateTabTitle());
                        }
                    }
                }, "StoredJSManager::refreshDetails");
        if (inBackground)
        {
            t.start();
        }
        else
        {
            t.run();
        }
    }

    protected void updateTabTitle() {
        // Returns early on a disposed tab, since refreshDetails can schedule this call for later
        // on the UI thread.
        if ( isDisposed() )
            return;

        StringBuilder result = new StringBuilder();

        if (unsaved) {
            result.append("* ");
        }

        if (this.functionName == null)
            result.append("<new>");
        else
            result.append(this.functionName);

        // The tab text is set before the argument summary is appended, so the summary appears only
        // in the tooltip.
        tabItem.setText(result.toString());

        if (details != null && details.isValid()) {
            // Joined arguments of up to 15 characters are shown as they are, and an empty join
            // shows "no args". Anything longer becomes a count: arguments a and b give "(a, b)",
            // while five long names give "(...5 args...)".
            String argsText = String.join( ", ", details.getArguments() );
            if (argsText.isEmpty()) {
                argsText = "no args";
            } else if (argsText.length() > 15)
                argsText = "..." + details.getArguments().size() + " args...";
            result.append(" (" + argsText + ")");
        }

        if (unsaved) {
            tabItem.setToolTipText(result.toString() + " - changes not saved");
        } else {
            tabItem.setToolTipText(result.toString());
        }
    }

    /**
     * Redraws the title only when the flag actually changes. Returns true exactly when it changed:
     * false to true returns true, true to true returns false.
     */
    public boolean setUnsaved(boolean unsaved)
    {
        boolean old = this.unsaved;
        this.unsaved = unsaved;
        if ( old != unsaved )
            updateTabTitle();
        return old ^ unsaved;
    }

    /**
     * Reload and remove stay disabled until a later successful save enables them again.
     */
    public void markUnsavedAndDisableButtons()
    {
        setUnsaved(true);

        reloadItem.setEnabled(false);
        removeItem.setEnabled(false);
    }

    /**
     * A clean tab may always close. With unsaved changes, only a result of 0, the first button
     * ("Close"), allows it; any other result keeps the tab open.
     */
    @Override
    public boolean canClose() {
        
        if ( unsaved )
        {
            if ( Dialogs.openCustom(
                    getShell(),
                    "Close tab",
                    String.format( "There are unsaved changes to this function.%n%nAre "
                            + "you sure you want to close this tab?" ), 5,
                    "Close",
                    "Cancel",
                    true
            ) != 0 )
                return false;
        }
        return true;
    }

    private FunctionSourceConverter createParser()
    {

        return new FunctionSourceConverter();
    }
}
