/*
 * Builds a panel for one database connection and database name that lists stored functions, opens
 * them in editor tabs, and renames or removes them through the execution handler taken from the
 * main window's controller. Loading, renaming and removing follow one protocol: beginCommand sets
 * the single commandInProgress flag and a status message, the handler call runs, and its success
 * callback or handleError clears the flag with setInProgress(false). refreshFunctions reloads the
 * names after changes, and updateFunctionList compares timestamps against lastModified to discard
 * older results. The header, toolbar, split list and tab folder are built in the constructor, and
 * one shared focus listener makes each of them update the main window's menus.
 */
package unnamed;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

public class FunctionManagerPanel extends Composite implements DatabaseSource
{
    public static final String MANAGER_TITLE  = "Manage Stored Functions";
    public static final String PANEL_NAME     = "Stored Functions";

    protected int generation                  = 0;

    protected final MainWindow                       context;
    /**
     * Execution handler from the main window's controller; every database call of this panel goes
     * through it, and its title is also returned as the prefix.
     */
    protected final ExecutionHandler                 functionStore;
    protected final DatabaseConnection                      connection;
    protected final String                                  databaseName;

    /**
     * List widget of function names; it is disabled whenever it shows only a placeholder line,
     * either Loading... or the hint to add a function.
     */
    protected org.eclipse.swt.widgets.List functionList;
    /**
     * Names from the last applied refresh; starts empty and is replaced as a whole by
     * updateFunctionList, never merged.
     */
    protected List functions                  = new ArrayList();
    /*
     * Stores last modification of function list. Used to determine whether the function list
     * should be refreshed or the results discarded.
     */
    protected Date                                          lastModified         = new Date();
    /**
     * Container holding the function list on one side and the tab folder with its status bar on
     * the other.
     */
    protected ConnectionNode2                splitPane;
    protected CTabFolder                                    tabFolder;
    /**
     * Single guard against overlapping commands: beginCommand sets it and setInProgress(false)
     * clears it, so every path after a successful beginCommand must clear it, or later commands
     * are refused with an In progress dialog.
     */
    protected boolean                                       commandInProgress    = false;
    /**
     * Shows the current command message; it is created in createSplitLayout, so setCommandStatus
     * cannot run before that method.
     */
    protected Label                                         statusLabel;

    /**
     * One instance is added to the panel, toolbar, function list and tab folder, so focus on any
     * of them reaches onFocusGained.
     */
    protected final FocusListener                           focusListener        = new FocusGainedListener2(this);
    /**
     * Shared by the context menu's remove item and the toolbar's minus button, so both behave the
     * same way.
     */
    protected final SelectionListener                       removeListener       = new RemoveButtonListener(this);

    /**
     * Stores the connection and database, then builds header, toolbar and split layout in that
     * order, because the grid layout places children in the order they are created.
     */
    public FunctionManagerPanel( Composite parent, MainWindow context,
            DatabaseConnection manager, String databaseName )
    {
        super( parent, SWT.NULL );
        this.context = context;
        // Fetched once; since the field is final, the panel keeps using the handler that was
        // current at construction.
        this.functionStore = context.controller.getExecutionHandler();
        this.connection = manager;
        this.databaseName = databaseName;

        setLayout( GridLayoutBuilder.defaults().create() );
        setLayoutData( GridDataBuilder.fill().grab( true, true ).create() );

        addFocusListener( focusListener );

        createHeader();
        createToolBar( this );
        
        createSplitLayout();
        // Must follow createSplitLayout because it writes to statusLabel; it starts the panel idle
        // with a blank status.
        setInProgress( false );
    }

    /**
     * Sets the busy flag and shows the message padded with two spaces on each side; a null message
     * becomes blank padding through nullToEmpty. The parent is laid out again so the label resizes
     * to fit the new text.
     */
    protected void setCommandStatus( boolean b, String message )
    {
        Logger.debug( "commandInProgress = " + b );
        
        commandInProgress = b;
        statusLabel.setText( "  " + Strings.nullToEmpty( message ) + "  " );
        statusLabel.getParent().layout();
    }
    
    protected void setInProgress( boolean b )
    {
        setCommandStatus( b, "" );
    }

    /**
     * Returns true, after telling the user, when another command is still running, so callers must
     * return at once on true. On false the panel is now busy with the given status text, and the
     * caller is responsible for clearing it on every outcome.
     */
    protected boolean beginCommand( String message )
    {
        if ( commandInProgress )
        {
            Dialogs.openInformation( getShell(), 
                    "In progress", 
                    "Another operation is still in progress" );
            return true;
        }
        
        setCommandStatus( true, message );
        return false;
    }

    /**
     * Asks for a new name, validated by FunctionNameValidator, with the old name prefilled;
     * renameFunction runs only on OK with a changed name, so cancelling or keeping the same name
     * does nothing.
     */
    public void promptRename( String oldName )
    {
        InputDialog dialog = new InputDialog( getShell(), "Rename function", 
                "Rename " + oldName + " to ...", oldName, 
                new FunctionNameValidator() );
        // A blocking open makes open() return only after the dialog has closed, so getValue
        // already holds the final input.
        dialog.setBlockOnOpen( true );

        if ( dialog.open() == Window.OK )
        {
            String newName = dialog.getValue();
            if ( !oldName.equals( newName ) )
                renameFunction( oldName, newName );
        }
    }

    /**
     * Hands the old and new names to executeWithSupplierAsync together with a confirmer the
     * handler can ask when the new name is taken, a success callback and handleError. The callback
     * always clears the busy flag and refreshes the list; only on success does it show a message
     * and mark open tabs still carrying the old name as unsaved with their buttons disabled.
     */
    public void renameFunction( final String oldName, final String newName )
    {
        if ( beginCommand( "Renaming " + oldName + " to " + newName ) )
            return;
        
        functionStore.executeWithSupplierAsync(
                connection,
                databaseName,
                oldName,
                newName,
                overwriteConfirmer( "Rename function" ),
                new Consumer<Boolean>()
                {
                    @Override
                    public void accept( Boolean success )
                    {
                        setInProgress( false );
                        refreshFunctions();

                        if ( success )
                        {   
                            Dialogs.openInfo( 
                                getShell(), 
                                "Rename function", 
                                String.format( 
                                        "Function %s has been renamed to %s",
                                        oldName, newName ), 
                                MessageDialog.INFORMATION,
                                "StoredJSManager.asyncRenameFunction.success_dialog", 
                                "OK", 
                                true );

                            // Update any open tabs of the renamed function.
                            getFunctionTabs()
                                .stream()
                                .filter( tab -> tab.functionName.equals( oldName ) )
                                .forEach( FunctionTab::markUnsavedAndDisableButtons );
                        }
                    }
                },
                this::handleError );
        
    }

    /**
     * Returns a Supplier that is called off the UI thread: it shows an Overwrite/Cancel dialog on
     * the UI thread through syncExec, which waits for the answer, and yields true when Overwrite
     * was chosen.
     */
    protected Supplier overwriteConfirmer( String title )
    {
        return () -> 
        {
            /*
             * For some reason we can't directly interact with SWT controls from
             * another thread. So we add the answer to a list.
             */
            List list = new ArrayList( 1 );

            Display.getDefault().syncExec( () -> {
                // openCustom returns 0 for the first button, Overwrite; any other result is
                // recorded as false.
                list.add( Dialogs.openCustom( 
                        FunctionManagerPanel.this.getShell(), 
                        title, 
                        String.format( "A function with this name already exists in this database.%n%nDo you want to overwrite?" ), 
                        MessageDialog.CONFIRM, 
                        "Overwrite", 
                        "Cancel",
                        true ) == 0 );
            } );

            // Defaults to true if nothing has been clicked.
            return list.isEmpty() || (Boolean)list.get( 0 );
        };
    }

    /**
     * Reloads the names without beginCommand, so it can run alongside another command; the handler
     * passes names and a timestamp to updateFunctionList, and failures go to showError, which
     * leaves the busy flag untouched.
     */
    public void refreshFunctions()
    {
        functionStore.executeWithCallback(
                connection, 
                databaseName, 
                this::updateFunctionList,
                this::showError );
    }

    /**
     * Collects the live FunctionTab controls in the folder's tab order, skipping other contents
     * and disposed controls; an empty folder gives an empty list.
     */
    protected List<FunctionTab> getFunctionTabs()
    {
        List<FunctionTab> fTabs = new ArrayList<>();
        for ( CTabItem item : tabFolder.getItems() )
        {
            Control c = item.getControl();
            if ( c instanceof FunctionTab && !c.isDisposed() )
                fTabs.add( (FunctionTab)c );
        }
        
        return fTabs;
    }

    /**
     * Activates the existing tab when one is already open for the name, otherwise loads it from
     * the database; a null name skips the search and goes straight to loadFunction.
     */
    public void openFunction( String functionName )
    {
        if ( functionName != null )
        {
            for ( FunctionTab fTab : getFunctionTabs() )
            {
                if ( functionName.equals( fTab.functionName ) )
                {
                    fTab.activate();
                    return;
                }
            }
        }

        loadFunction( functionName );
    }

    /**
     * Fetches one function's source through executeNamed and builds a FunctionTab from this panel,
     * the name and the source; unlike loadFunctions, the new tab is not explicitly activated here.
     */
    public void loadFunction( String functionName )
    {
        if ( beginCommand( "Loading " + functionName + " ..." ) )
            return;
        
        functionStore.executeNamed(
                connection, 
                databaseName, 
                functionName, 
                ( String source ) -> {
                    
                    // The flag is cleared before the tab is built, so an exception in the
                    // FunctionTab constructor cannot leave the panel locked.
                    setInProgress( false );
                    new FunctionTab( FunctionManagerPanel.this, 
                            functionName, source, true );
        
                }, this::handleError );
    }

    /**
     * Opens several functions at once: names that already have a tab are dropped from the request,
     * the rest are fetched together through executeForEach, and each result becomes an activated
     * tab. For example, with A, B and C requested and B already open, only A and C are fetched; if
     * only A comes back, C is left in names and an error is shown.
     */
    public void loadFunctions( List functions )
    {
        if ( beginCommand( "Loading " + functions.size() + " functions ..." ) )
            return;

        // Works on a copy, so the caller's list is not changed; the callback later reads this copy
        // to find the names that failed to load.
        List names = new ArrayList( functions );
        for ( FunctionTab fTab : getFunctionTabs() )
        {
            fTab.activate();
            names.remove( fTab.functionName );
        }

        // Everything requested is already open, so no database call is made and the busy flag is
        // cleared here instead of in a callback.
        if ( names.isEmpty() )
        {
            setInProgress( false );
            return;
        }

        functionStore.executeForEach(
                connection, databaseName, names, 
                ( Map results ) -> {

                    setInProgress( false );
                    // Each loaded name is removed from names, so whatever remains after the loop
                    // was requested but not returned.
                    for ( Iterator iter = results.keySet().iterator(); iter.hasNext(); )
                    {
                        String functionName = (String) iter.next();
                        new FunctionTab( FunctionManagerPanel.this, 
                                functionName, (String)results.get( functionName ), true ).activate();
                        names.remove( functionName );
                    }

                    // Show an error if not all functions could be loaded
                    if ( !names.isEmpty() )
                        showError( "Could not load some of the functions" );

                }, 
                this::handleError );
    }

    /**
     * Removes one function after confirmation; the busy flag is taken before the dialog, so
     * nothing else starts while it is open, and cancelling clears it again. On success it reports
     * the removal, marks that function's open tabs and refreshes the list.
     */
    public void removeFunction( final String functionName )
    {
        if ( beginCommand( "Removing " + functionName + " ..." ) )
            return;
        
        if ( confirmRemoval( functionName ) )
        {
            functionStore.executeSingle(
                    connection, 
                    databaseName, 
                    functionName, 
                    () -> {
                        
                        setInProgress( false );
                        
                        Dialogs.openInfo( 
                            getShell(), 
                            "Remove function", 
                            String.format( 
                                    "The following function has been removed from the database:%n%n%s", functionName ), 
                            MessageDialog.INFORMATION,
                            "StoredJSManager_single_func_remove_success", 
                            "OK", 
                            true );
                        
                        // Arrays.asList wraps the single name so the list-based closeFunctionTabs
                        // can be reused.
                        closeFunctionTabs( 
                            Arrays.asList( functionName ) );
                        
                        refreshFunctions();
                        
                    }, this::handleError );
        }
        else
        {
            setInProgress( false );
        }
    }

    /**
     * Tabs stay open: each FunctionTab whose name is in the given list is marked unsaved and has
     * its buttons disabled.
     */
    protected void closeFunctionTabs( List functions )
    {
        for ( CTabItem item : tabFolder.getItems() )
        {
            Control tabContents = item.getControl();
            if ( tabContents instanceof FunctionTab )
            {
                FunctionTab functionTab = (FunctionTab)tabContents;
                if ( functions.contains( functionTab.functionName ) )
                    functionTab.markUnsavedAndDisableButtons();
            }
        }
    }

    /**
     * Removes several functions after one confirmation whose text is built by StringUtils2.join
     * with a limit of 20, plus a count line when more are selected; for example, 25 names add the
     * line "... (25 total)". Unlike removeFunction, it confirms before beginCommand, so a
     * cancelled dialog never sets the busy flag.
     */
    public void removeFunctions( List selection )
    {
        StringBuilder message = new StringBuilder(
                StringUtils2.join( "\n", selection, 20 ) );
        
        if ( selection.size() > 20 )
            message.append( "\n... (" + selection.size() + " total)" );

        if ( confirmRemoval( message.toString() ) )
        {
            // If another command is running, the user has already confirmed but nothing is
            // removed.
            if ( beginCommand( "Removing multiple functions..." ) )
                return;
            
            functionStore.executeThen( 
                connection, 
                databaseName, 
                selection, 
                () -> {
                
                    setInProgress( false );
                    refreshFunctions();
                    // The success dialog repeats the same shortened message the user confirmed.
                    closeFunctionTabs( selection );
                    
                    Dialogs.openInfo( 
                            getShell(), 
                            "Remove functions", 
                            "The following functions were successfully removed from the database:\n\n" 
                            + message, 
                        MessageDialog.INFORMATION,
                        "StoredJSManager_multi_func_remove_info", 
                        "OK", 
                        true );
                }, this::handleError );
        }
    }

    /**
     * Builds the function list, then a compound column holding the tab folder above a status bar,
     * and starts the first refresh once every widget exists.
     */
    protected void createSplitLayout()
    {
        splitPane = new ConnectionNode2( this, SWT.HORIZONTAL );
        splitPane.setLayout( GridLayoutBuilder.defaults().columns( 2 ).create() );
        splitPane.setLayoutData( GridDataBuilder.fill().grab( true, true ).create() );

        createFunctionList( splitPane );

        Composite compound = new Composite( splitPane, SWT.NULL );
        compound.setLayout( GridLayoutBuilder.defaults().create() );
        compound.setLayoutData( GridDataBuilder.fill().grab( true, true ).create() );

        createTabFolder( compound );
        Composite statusBar = WidgetUtils.createWrapper( compound, 1 );
        
        statusLabel = new Label( statusBar, SWT.NULL );
        statusLabel.setLayoutData( GridDataBuilder.align()
                .alignment( SWT.LEFT, SWT.CENTER ).grab( true, false ).create() );
        
        statusLabel.setText( " " );
        
        splitPane.setWeights( new int[] { 25, 85 } );
        
        // The list shows Loading... in its disabled state until this first refresh is answered.
        refreshFunctions();
    }

    /**
     * Tab folder for open FunctionTabs; it shares the focus listener and passes its tab events,
     * such as close requests, to an EditorTabCloseAdapter.
     */
    protected void createTabFolder( Composite parent )
    {
        tabFolder = new CTabFolder( parent, SWT.BORDER );
        tabFolder.setLayoutData( GridDataBuilder.fill().grab( true, true ).create() );
        tabFolder.addFocusListener( focusListener );
        tabFolder.addCTabFolder2Listener( new EditorTabCloseAdapter() );
    }

    /**
     * Builds the multi-selection list in its own panel, attaching double-click opening, the shared
     * focus listener and a context menu with edit, remove and rename items; the list starts
     * disabled with a Loading... line.
     */
    protected void createFunctionList( Composite tabFolder )
    {
        Composite pnl = new Composite( tabFolder, SWT.NULL );
        pnl.setLayout( GridLayoutBuilder.defaults().create() );
        pnl.setLayoutData( GridDataBuilder.fill().grab( true, true ).create() );

        functionList = new org.eclipse.swt.widgets.List( pnl, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL );
        functionList.addMouseListener( new FunctionListDoubleClickListener( this ) );
        functionList.setLayoutData( GridDataBuilder.fill().grab( true, true ).create() );
        functionList.addFocusListener( focusListener );
        functionList.setEnabled( false );
        functionList.add( "Loading..." );

        // MenuItems for the function list
        Menu functionNameMenu = new Menu( functionList );

        MenuItem loadItem = new MenuItem( functionNameMenu, SWT.NULL );
        loadItem.setText( "Edit selected function(s)" );
        loadItem.setImage( ImageLoader.getImage( "/t3/utils/fc/16x16/edit_gt.png" ) );
        loadItem.addSelectionListener( new EditFunctionListener( this ) );


        MenuItem removeItem = new MenuItem( functionNameMenu, SWT.NULL );
        removeItem.setText( "Remove selected function(s)" );
        removeItem.setImage( ImageLoader.getImage( "/t3/utils/fi/16x16/minus.png" ) );
        removeItem.addSelectionListener( removeListener );

        MenuItem renameItem = new MenuItem( functionNameMenu, SWT.NULL );
        renameItem.setText( "Rename selected function" );
        renameItem.setImage( ImageLoader.getImage( "/t3/utils/blank-16x16.png" ) );
        renameItem.addSelectionListener( new RenameFunctionListener( this ) );

        functionList.setMenu( functionNameMenu );
    }

    /**
     * Replaces the list with fresh names unless they are older than the last applied result or the
     * widget is gone. For example, after a result stamped 7 ms has been applied, a slower reply
     * stamped 5 ms is dropped, while an equal stamp is still applied.
     */
    protected void updateFunctionList( List functions, Date lastModified  )
    {
        synchronized ( this.lastModified )
        {
            if ( lastModified.compareTo( this.lastModified ) < 0 )
                return;

            // A panel closed while the query ran has a disposed list, and SWT throws on any access
            // to a disposed widget, so the result is discarded.
            if ( functionList.isDisposed() )
                return;

            this.functions = functions;
            functionList.removeAll();
            // The Consumer<String> cast means every element is passed to add as a String, so the
            // handler must supply only strings.
            functions.forEach( (Consumer<String>) functionList::add );
            this.lastModified = lastModified;

            // If the functions list is empty then display an appropriate message
            if ( functions.isEmpty() )
                functionList.add( "Click (+) to add a function." );
            else
                functionList.setToolTipText( 
                        String.format( 
                            "Functions stored in this database.%n" + 
                            "Double-click on a function name to open it." ) );

            // Enabled exactly when real names are shown; the double-click and remove listeners
            // check this before they act on a selection.
            functionList.setEnabled( !functions.isEmpty() );
        }
    }

    /**
     * Builds one header row of icon and text labels: the connection's server name, the database
     * name and a fixed collection label. The inner grid has 8 columns for these 6 labels, so all
     * of them stay on a single row.
     */
    protected void createHeader()
    {
        Composite header = new Composite( this, SWT.NULL );
        header.setLayout( GridLayoutBuilder.defaults().create() );
        header.setLayoutData( 
                GridDataBuilder.align().alignment( SWT.FILL, SWT.CENTER )
                .span( 1, 1 ).grab( true, false ).create() );

        Composite pnl = new Composite( header, SWT.NULL );
        pnl.setLayout( 
                GridLayoutBuilder.compact().columns( 8 ).equalWidth( false )
                .spacing( 2, 0 ).marginSize( 0, 0 ).margins( 5, 5, 7, 0 ).create() );

        // Connection name
        ( new Label( pnl, SWT.NULL ) )
                .setImage( ImageLoader.getImage( "/t3/utils/fc/connection/16x16/database_server.png" ) );
        Label nameLabel = new Label( pnl, SWT.NULL );
        nameLabel.setText( connection.getServerName() );
        nameLabel.setLayoutData( GridDataBuilder.fill().create() );

        // Database
        Label dbLabel = new Label( pnl, SWT.NULL );
        dbLabel.setImage( ImageLoader.getImage( "/t3/utils/fc/connection/16x16/database.png" ) );
        dbLabel.setLayoutData( GridDataBuilder.fill().create() );

        dbLabel = new Label( pnl, SWT.NULL );
        dbLabel.setText( databaseName );
        dbLabel.setLayoutData( GridDataBuilder.fill().create() );

        // Function Collection
        Label fcLabel = new Label( pnl, SWT.NULL );
        fcLabel.setImage( ImageLoader.getImage( "/t3/utils/fc/connection/16x16/collection.png" ) );
        fcLabel.setLayoutData( GridDataBuilder.fill().create() );

        fcLabel = new Label( pnl, SWT.NULL );
        fcLabel.setText( "system.js" );
        fcLabel.setLayoutData( GridDataBuilder.fill().create() );
    }

    /**
     * Adds a full-width toolbar with add, remove and refresh push buttons, a separator before
     * refresh, and the shared focus listener.
     */
    protected void createToolBar( Composite parent )
    {
        ToolBar rackBar = new ToolBar( parent, SWT.NULL );
        rackBar.setLayoutData( GridDataBuilder.fill().grab( true, false ).create() );
        rackBar.addFocusListener( focusListener );

        ToolItem addItem = new ToolItem( rackBar, SWT.PUSH );
        addItem.setImage( ImageLoader.getImage( "/t3/utils/fi/16x16/plus.png" ) );
        addItem.setToolTipText( "Add a new function to the collection" );
        addItem.addSelectionListener( new NewFunctionListener( this ) );

        ToolItem removeItem = new ToolItem( rackBar, SWT.PUSH );
        removeItem.setImage( ImageLoader.getImage( "/t3/utils/fi/16x16/minus.png" ) );
        removeItem.setToolTipText( "Remove selected functions from the database" );
        removeItem.addSelectionListener( removeListener );

        new ToolItem( rackBar, SWT.SEPARATOR );

        ToolItem refreshItem = new ToolItem( rackBar, SWT.PUSH );
        refreshItem.setImage( ImageLoader.getImage( "/t3/utils/fc/16x16/arrow_refresh.png" ) );
        refreshItem.setToolTipText( "Refresh the list of functions from the database" );
        refreshItem.addSelectionListener( new RefreshFunctionsListener( this ) );

    }

    /**
     * Returns true only when the first button, Remove, was chosen; the given names are placed
     * after the question and a blank line.
     */
    protected boolean confirmRemoval( String message )
    {
        return Dialogs.openCustom( 
                getShell(), 
                "Remove function(s)", 
                String.format( 
                    "Are you sure you want to remove the following function(s)?%n%n%s", 
                    message ), 
                MessageDialog.CONFIRM, 
                "Remove", 
                "Cancel", 
                true ) == 0;
    }

    private Label createSpacer( Composite parent )
    {
        Label spacer = new Label( parent, SWT.NULL );
        spacer.setText( "  " );
        return spacer;
    }

    /**
     * Takes the message before the title, the reverse of Dialogs.openError's argument order.
     */
    protected void showErrorDialog( String message, String title )
    {
        Dialogs.openError( getShell(), title, message );
    }

    protected void showError( String message )
    {
        showErrorDialog( message, "Error" );
    }

    /**
     * Error callback for commands started with beginCommand: it shows the message, then clears the
     * busy flag so the next command can start.
     */
    protected void handleError( String message )
    {
        showError( message );
        setInProgress( false );
    }

    protected void runOnUiThread( Runnable runnable )
    {
        Display.getDefault().asyncExec( runnable );
    }

    @Override
    public DatabaseConnection getClient()
    {
        return connection;
    }

    @Override
    public String getDatabase()
    {
        return databaseName;
    }

    /**
     * The prefix comes from the execution handler's title, not from this panel.
     */
    @Override
    public String getPrefix()
    {
        return functionStore.getTitle();
    }

    /**
     * Runs whenever the panel, toolbar, function list or tab folder gains focus.
     */
    protected void onFocusGained()
    {
        context.updateMenus( getShell() );
    }
}
