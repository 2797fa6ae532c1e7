/*
 * Builds a panel that lists a server's in-progress operations, with header combos for database and
 * collection, a filter row of operation-type, slow-operation and system-operation toggles, and
 * refresh and kill controls. Most filter controls carry a RefreshViewListener, and refresh goes
 * through runQueryPage, which builds a CurrentOpFilter from the widgets' current state and hands
 * it to OperationLoader.load with an action that reselects the focused operation afterwards. The
 * database and collection fields, the busy flag and requestId are the state shared with the
 * listeners and the base class. A result is accepted only when its request id matches the last one
 * issued. The constructor must run initUi before it touches controller, because initUi is where
 * controller is created.
 */
package unnamed;

import com.google.common.base.Strings;

import java.util.List;
import java.util.Timer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class CurrentOperationsPanel extends ResultsPanelBase2 {
	public static final String CURRENT_OPERATIONS_TITLE = "Current Operations";
	public static final String SHOW_CURRENT_OPS_LABEL = "Show Current &Operations";

	/**
	 * The owning window; its controller goes to the superclass, its view options go to the panel's
	 * own controller, and closeView unregisters this view from it.
	 */
	protected final MainWindow connection;

	/**
	 * True only until the first runQueryPage call issues a load; the flag is passed to
	 * OperationLoader.load and then cleared.
	 */
	protected boolean initialLoad = true;

	protected Combo databaseCombo;
	protected Combo collectionCombo;
	protected Button showSysOpsButton;

	/**
	 * Cancelled by the dispose listener when non-null, so a scheduled refresh cannot outlive the
	 * panel.
	 */
	protected Timer refreshTimer = null;

	protected ToolItem slowOpsItem;
	protected ToolBar operationTypeBar;
	protected ToolItem noneTypeItem;
	protected ToolItem updateTypeItem;
	protected ToolItem insertTypeItem;
	protected ToolItem queryTypeItem;
	protected ToolItem getmoreTypeItem;
	protected ToolItem removeTypeItem;
	protected ToolItem killcursorsTypeItem;
	/**
	 * Cleared while the busy dialog is open, so a runQueryPage call arriving before the dialog
	 * returns exits without opening a second one.
	 */
	private boolean busyWarningShown = true;

	public CurrentOperationsPanel( final Composite parent, MainWindow connection, DatabaseConnection session, String dbName, String collName ) {
		super( parent, SWT.NONE, connection.controller, session );
		this.connection = connection;
		database = dbName;
		collection = collName;
		// initUi creates controller, so the settings calls below must come after it.
		initUi();
		controller.getSettings().setAutoRefresh( false );
		controller.getSettings().setFilter( "opid" );

		// Timer.cancel discards pending tasks, so disposing the panel stops any further timed
		// refresh.
		addDisposeListener( e -> {
			if ( refreshTimer != null ) {
				refreshTimer.cancel();
			}
		} );
	}

	/**
	 * Gives an empty label, used as a spacer cell in the filter bar grid.
	 */
	protected Label createLabel( Composite parent ) {
		return new Label( parent, SWT.NONE );
	}

	/**
	 * Lays out three rows on this composite: the header with user, server and the two selector
	 * combos, the filter bar, and a hidden body panel. initUi calls it before createControls, so
	 * these rows come before the result view.
	 */
	@Override
	protected void onSetup() {
		headerPanel = new Composite( this, SWT.NONE );
		headerPanel.setLayoutData( GridDataBuilder.newCenteredBuilder()
				.alignment( SWT.FILL, SWT.CENTER )
				.span( 1, 1 )
				.grab( true, false )
				.create() );
		headerPanel.setLayout( GridLayoutBuilder.newCompactLayout()
				.margins( 2, 0 )
				.padding( 5, 5, 4, 0 )
				.numColumns( 8 )
				.create() );

		userIconLabel = new Label( headerPanel, SWT.NONE );
		userIconLabel.setImage( ImageLoader.getImage( "/t3/utils/fc/connection/16x16/user.png" ) );
		userIconLabel.setLayoutData( GridDataBuilder.newBuilder()
				.exclude( false )
				.create() );

		userNameLabel = new Label( headerPanel, SWT.NONE );
		userNameLabel.setLayoutData( GridDataBuilder.newBuilder()
				.alignment( SWT.FILL, SWT.CENTER )
				.span( 1, 1 )
				.grab( false, false )
				.exclude( false )
				.create() );

		// Excluding both user widgets when there is no user name keeps the header from leaving an
		// empty gap.
		if ( getUserName().isEmpty() ) {
			( (GridData)userIconLabel.getLayoutData() ).exclude = true;
			( (GridData)userNameLabel.getLayoutData() ).exclude = true;
		}

		Label iconLabel = new Label( headerPanel, SWT.NONE );
		iconLabel.setImage( ImageLoader.getImage( "/t3/utils/fc/connection/16x16/database_server.png" ) );

		serverNameLabel = new Label( headerPanel, SWT.NONE );
		serverNameLabel.setLayoutData( GridDataBuilder.newCenteredBuilder()
				.alignment( SWT.FILL, SWT.CENTER )
				.span( 1, 1 )
				.grab( false, false )
				.create() );

		iconLabel = new Label( headerPanel, SWT.NONE );
		iconLabel.setImage( ImageLoader.getImage( "/t3/utils/fc/connection/16x16/database.png" ) );

		GridDataBuilder comboDataBuilder = GridDataBuilder.newBuilder()
				.alignment( SWT.FILL, SWT.CENTER ).grab( true, false )
				.size( 1, -1 );

		databaseCombo = new Combo( headerPanel, SWT.DROP_DOWN | SWT.READ_ONLY );
		databaseCombo.setLayoutData( comboDataBuilder.create() );

		// Entry 0 stands for all databases, so the name at list index i sits at combo index i + 1.
		// An unknown database gives indexOf -1 and selects entry 0.
		databaseCombo.add( "<all databases>" );
		// The list is raw, so each entry is cast to String; its order sets the combo order after
		// the all-databases entry.
		List databaseNames = getClient().getDatabaseNames();
		for ( Object dbName : databaseNames ) {
			databaseCombo.add( (String)dbName );
		}

		// SWT calls listeners in the order they are added, so the collection list is reset before
		// the refresh reads it.
		databaseCombo.addSelectionListener( new DatabaseSelectionListener3( this ) );
		databaseCombo.addSelectionListener( new RefreshViewListener( this ) );

		collectionLabel = new Label( headerPanel, SWT.NONE );
		collectionLabel.setImage( ImageLoader.getImage( "/t3/utils/fc/connection/16x16/collection.png" ) );

		collectionCombo = new Combo( headerPanel, SWT.DROP_DOWN | SWT.READ_ONLY );
		// Added before the refresh listener so collection is updated before the fetch runs.
		collectionCombo.addSelectionListener( new CollectionSelectionListener( this ) );

		collectionCombo.addSelectionListener( new RefreshViewListener( this ) );
		collectionCombo.setLayoutData( comboDataBuilder.create() );

		// Database selector
		databaseCombo.select( databaseNames.indexOf( database ) + 1 );

		// Collection selector
		refreshCollections();

		Composite filterBar = new Composite( this, SWT.NONE );
		filterBar.setLayout( GridLayoutBuilder.newCompactLayout()
				.padding( 5, 0, 5, 5 )
				.numColumns( 8 )
				.create() );
		filterBar.setLayoutData( GridDataBuilder.newBuilder()
				.grab( true, false )
				.create() );
		createFilterBar( filterBar );

		// The body panel is hidden and excluded from the layout, so hiddenLabel and hiddenLabel2
		// exist without taking space.
		Composite bodyPanel = new Composite( this, SWT.NONE );
		hiddenLabel = new Label( bodyPanel, SWT.NONE );
		hiddenLabel2 = new Label( bodyPanel, SWT.NONE );

		bodyPanel.setLayoutData( GridDataBuilder.newCenteredBuilder()
				.exclude( true )
				.create() );

		bodyPanel.setVisible( false );
	}

	@Override
	protected void createNavBar( Composite parent, boolean b ) {
		super.createNavBar( parent, b );
		createAutoRefreshBar( viewContainer );
	}

	/**
	 * Fills the eight grid columns in order: the Filters label, the type bar, a spacer, the
	 * slow-ops bar, a spacer, the sys-ops checkbox, a spacer and the kill button.
	 */
	protected void createFilterBar( Composite parent ) {
		Label spacer;

		Label filterLabel = new Label( parent, SWT.NONE );
		filterLabel.setLayoutData( GridDataBuilder.newBuilder()
				.alignment( SWT.FILL, SWT.CENTER )
				.create() );
		filterLabel.setText( "Filters:" );

		createOperationTypeBar( parent );

		spacer = createLabel( parent );

		ToolBar slowOpsBar = new ToolBar( parent, SWT.NONE );

		slowOpsBar.setLayoutData( GridDataBuilder.newBuilder()
				.alignment( SWT.FILL, SWT.CENTER )
				.create() );
		slowOpsItem = new ToolItem( slowOpsBar, SWT.CHECK );
		slowOpsItem.setImage( ImageLoader.getImage( "/t3/utils/fi/16x16/clock--exclamation.png" ) );
		slowOpsItem.setToolTipText( "Only show tasks that have been running for more than "
		        + AppProperties.INSTANCE.getTaskMonitorSlowDefinition() + " seconds." );
		slowOpsItem.addSelectionListener( new RefreshViewListener( this ) );
		slowOpsItem.addSelectionListener( new FilterOpListener( OperationType.OP_SLOW ) );

		// The checked state is restored from AppProperties, the store that FilterOpListener is
		// built to work on.
		slowOpsItem.setSelection( AppProperties.INSTANCE.isTaskMonitorFilterOp( OperationType.OP_SLOW ) );

		spacer = createLabel( parent );

		showSysOpsButton = new Button( parent, SWT.CHECK );
		showSysOpsButton.setText( "Show Sys Ops" );

		showSysOpsButton.setLayoutData( GridDataBuilder.newCenteredBuilder()
				.alignment( SWT.FILL, SWT.CENTER )
				.grab( false, false )
				.create() );

		showSysOpsButton.setToolTipText( "Effectively runs 'db.currentOps(true)'.\n\n"
				+ "Shows information on all in-progress operations, including operations on idle connections and system operations. All filters are ignored.\n\n"
				+ "Also equivalent to 'db.currentOps({ \"$all\": true })'." );

		showSysOpsButton.addSelectionListener( new ShowSysOpsListener( this ) );
		showSysOpsButton.addSelectionListener( new FilterOpListener( OperationType.OP_ALL ) );
		showSysOpsButton.addSelectionListener( new RefreshViewListener( this ) );

		// When system operations were left on, the type bar starts disabled, matching buildFilter,
		// which ignores type filters in that case.
		if ( AppProperties.INSTANCE.isTaskMonitorFilterOp( OperationType.OP_ALL ) ) {
			showSysOpsButton.setSelection( true );
			operationTypeBar.setEnabled( false );
		}

		spacer = new Label( parent, SWT.NONE );
		spacer.setLayoutData( GridDataBuilder.newBuilder()
				.alignment( SWT.FILL, SWT.CENTER )
				.grab( false, false )
				.create() );

		Button killOpButton = new Button( parent, SWT.PUSH );
		killOpButton.setLayoutData( GridDataBuilder.newBuilder()
				.alignment( SWT.FILL, SWT.CENTER )
				.create() );
		killOpButton.setText( "Kill Operation" );
		killOpButton.addSelectionListener( new KillButtonListener( this ) );
	}

	/**
	 * Creates seven check items, one per operation type, each wired to refresh the view and to a
	 * FilterOpListener for its type, then restores each one's checked state from AppProperties.
	 */
	protected void createOperationTypeBar( Composite parent ) {
		operationTypeBar = new ToolBar( parent, SWT.FLAT );
		operationTypeBar.setLayoutData( GridDataBuilder.newBuilder()
				.alignment( SWT.FILL, SWT.CENTER )
				.create() );

		noneTypeItem = new ToolItem( operationTypeBar, SWT.CHECK );
		noneTypeItem.setImage( ImageLoader.getImage( "/t3/utils/fugue/16x16/document-attribute-n.png" ) );
		noneTypeItem.setToolTipText( "Type of operation 'none'" );
		noneTypeItem.addSelectionListener( new RefreshViewListener( this ) );
		noneTypeItem.addSelectionListener( new FilterOpListener( OperationType.OP_NONE ) );

		updateTypeItem = new ToolItem( operationTypeBar, SWT.CHECK );
		updateTypeItem.setImage( ImageLoader.getImage( "/t3/utils/fugue/16x16/document-attribute-u.png" ) );
		updateTypeItem.setToolTipText( "Type of operation 'update'" );
		updateTypeItem.addSelectionListener( new RefreshViewListener( this ) );
		updateTypeItem.addSelectionListener( new FilterOpListener( OperationType.OP_UPDATE ) );

		insertTypeItem = new ToolItem( operationTypeBar, SWT.CHECK );
		insertTypeItem.setImage( ImageLoader.getImage( "/t3/utils/fugue/16x16/document-attribute-i.png" ) );
		insertTypeItem.setToolTipText( "Type of operation 'insert'" );
		insertTypeItem.addSelectionListener( new RefreshViewListener( this ) );
		insertTypeItem.addSelectionListener( new FilterOpListener( OperationType.OP_INSERT ) );

		queryTypeItem = new ToolItem( operationTypeBar, SWT.CHECK );
		queryTypeItem.setImage( ImageLoader.getImage( "/t3/utils/fugue/16x16/document-attribute-q.png" ) );
		queryTypeItem.setToolTipText( "Type of operation 'query'" );
		queryTypeItem.addSelectionListener( new RefreshViewListener( this ) );
		queryTypeItem.addSelectionListener( new FilterOpListener( OperationType.OP_QUERY ) );

		getmoreTypeItem = new ToolItem( operationTypeBar, SWT.CHECK );
		getmoreTypeItem.setImage( ImageLoader.getImage( "/t3/utils/fugue/16x16/document-attribute-g.png" ) );
		getmoreTypeItem.setToolTipText( "Type of operation 'getmore'" );
		getmoreTypeItem.addSelectionListener( new RefreshViewListener( this ) );
		getmoreTypeItem.addSelectionListener( new FilterOpListener( OperationType.OP_GETMORE ) );

		removeTypeItem = new ToolItem( operationTypeBar, SWT.CHECK );
		removeTypeItem.setImage( ImageLoader.getImage( "/t3/utils/fugue/16x16/document-attribute-r.png" ) );
		removeTypeItem.setToolTipText( "Type of operation 'remove'" );
		removeTypeItem.addSelectionListener( new RefreshViewListener( this ) );
		removeTypeItem.addSelectionListener( new FilterOpListener( OperationType.OP_REMOVE ) );

		killcursorsTypeItem = new ToolItem( operationTypeBar, SWT.CHECK );
		killcursorsTypeItem.setImage( ImageLoader.getImage( "/t3/utils/fugue/16x16/document-attribute-k.png" ) );
		killcursorsTypeItem.setToolTipText( "Type of operation 'killcursors'" );
		killcursorsTypeItem.addSelectionListener( new RefreshViewListener( this ) );
		killcursorsTypeItem.addSelectionListener( new FilterOpListener( OperationType.OP_KILLCURSORS ) );

		// This overwrites some of the short tooltips set above with longer text that depends on
		// the server version.
		updateOperationTooltips();

		AppProperties prop = AppProperties.INSTANCE;
		noneTypeItem.setSelection( prop.isTaskMonitorFilterOp( OperationType.OP_NONE ) );
		updateTypeItem.setSelection( prop.isTaskMonitorFilterOp( OperationType.OP_UPDATE ) );
		insertTypeItem.setSelection( prop.isTaskMonitorFilterOp( OperationType.OP_INSERT ) );
		queryTypeItem.setSelection( prop.isTaskMonitorFilterOp( OperationType.OP_QUERY ) );
		getmoreTypeItem.setSelection( prop.isTaskMonitorFilterOp( OperationType.OP_GETMORE ) );
		removeTypeItem.setSelection( prop.isTaskMonitorFilterOp( OperationType.OP_REMOVE ) );
		killcursorsTypeItem.setSelection( prop.isTaskMonitorFilterOp( OperationType.OP_KILLCURSORS ) );
	}

	/**
	 * getmore, killcursors and query always get new text, while insert, update and remove are
	 * rewritten only on servers at least 3.0. On a 2.6 server, for example, those three keep their
	 * short tooltips, and the query tooltip says it also covers insert, update and delete.
	 */
	protected void updateOperationTooltips() {
		getmoreTypeItem.setToolTipText( "getmore\n\nOperations requesting data from a cursor" );
		killcursorsTypeItem.setToolTipText( "killcursors\n\nOperations that remove cursor references from the server" );
		if ( getClient().isAtLeast( 3, 0 ) ) {
			insertTypeItem.setToolTipText( "insert\n\nOperations using the insert() command" );
			updateTypeItem.setToolTipText( "update\n\nOperations using the update() command" );
			removeTypeItem
					.setToolTipText( "remove\n\nOperations using MongoDB's delete() internal command. "
							+ "The remove methods provided by the MongoDB drivers use this command internally." );
			queryTypeItem
					.setToolTipText(
							"query\n\nInclude read operations as well as most commands such as the createIndexes "
									+ "command and the findandmodify command." );
		}
		else {
			queryTypeItem
					.setToolTipText(
							"query\n\nInclude read operations as well as most commands such as the createIndexes() command "
									+ "and the findandmodify() command. Also includes operations that use the insert(), update() "
									+ "and delete() commands." );
		}
	}

	/**
	 * Builds a three-column strip: a vertical separator, a toolbar with the manual refresh button,
	 * and the auto refresh checkbox.
	 */
	protected void createAutoRefreshBar( Composite parent ) {
		Label spacer;
		ToolBar toolBar;
		ToolItem toolItem;

		Composite panel = new Composite( parent, SWT.NONE );
		panel.setLayout( GridLayoutBuilder.newCompactLayout()
				.spacing( 0, 0 )
				.numColumns( 3 )
				.create() );

		panel.setLayoutData( GridDataBuilder.newBuilder()
				.alignment( SWT.FILL, SWT.CENTER )
				.create() );

		spacer = new Label( panel, SWT.SEPARATOR | SWT.VERTICAL );

		spacer.setLayoutData( GridDataBuilder.newBuilder()
				.size( 8, 16 )
				.alignment( SWT.CENTER, SWT.CENTER )
				.grab( false, false )
				.create() );

		toolBar = new ToolBar( panel, SWT.FLAT );

		toolBar.setLayoutData( GridDataBuilder.newBuilder()
				.alignment( SWT.BEGINNING, SWT.CENTER )
				.create() );

		toolItem = new ToolItem( toolBar, SWT.PUSH );

		toolItem.setImage( ImageLoader.getImage( "/t3/utils/fc/16x16/arrow_refresh.png" ) );
		toolItem.setToolTipText( "Refresh" );
		toolItem.addSelectionListener( new RefreshViewListener( this ) );

		Button autoRefreshButton = new Button( panel, SWT.CHECK );
		autoRefreshButton.setText( "Auto Refresh" );
		// The period is divided by 1000 for a seconds figure; a period of 5000 shows as 5 seconds.
		autoRefreshButton.setToolTipText( "Toggle auto refresh every "
				+ AppProperties.INSTANCE.getTaskMonitorAutoRefreshPeriod() / 1000
				+ " seconds." );

		autoRefreshButton.addSelectionListener( new AutoRefreshListener( this, autoRefreshButton ) );
	}

	/**
	 * Entry 0 is <all collections>. A null list leaves only that entry. A collection that is
	 * null or absent from the list also selects it, since indexOf returns -1.
	 */
	protected void populateCollections( List collections ) {
		// Clearing first matters because this runs twice per fetch, once right away and again when
		// the async collection list arrives.
		collectionCombo.removeAll();
		collectionCombo.add( "<all collections>" );

		if ( collections != null ) {
			for ( Object o : collections ) {
				collectionCombo.add( (String)o );
			}

			collectionCombo.select( collections.indexOf( collection ) + 1 );
		}
		else {
			collectionCombo.select( 0 );
		}
	}

	/**
	 * With a database chosen, fetchCollectionNames returns the list it has now and takes a
	 * callback that repopulates the combo when fresh names arrive. With entry 0 selected, the list
	 * stays null and the combo holds only the all-collections entry.
	 */
	protected void refreshCollections() {
		String dbName = databaseCombo.getSelectionIndex() > 0 ? databaseCombo.getText() : "";
		List list = null;
		if ( !dbName.isEmpty() ) {
			list = getClient().fetchCollectionNames( dbName, true, ( o ) -> {
				Display display = Display.getDefault();
				// The callback checks that the display and combo still exist, then moves the work
				// onto the UI thread with asyncExec, since SWT widgets may only be touched there.
				if ( !display.isDisposed() && !collectionCombo.isDisposed() ) {
					display.asyncExec( () -> {
						List newList = getClient().getCollectionNames( dbName, true );
						populateCollections( newList );
					} );
				}
				return null;
			} );
		}
		populateCollections( list );
	}

	/**
	 * With sys ops checked, the filter has only all set and every other control is skipped.
	 * Otherwise a collection applies only together with a database: for example, database test
	 * with entry 0 in the collection combo gives setDb("test") alone. Each checked type item adds
	 * its type, and the slow toggle adds a running-time threshold.
	 */
	protected CurrentOpFilter buildFilter() {
		CurrentOpFilter filter = new CurrentOpFilter();

		if ( showSysOpsButton.getSelection() ) {
			filter.setAll( true );
			return filter;
		}

		String dbName = databaseCombo.getSelectionIndex() > 0 ? databaseCombo.getText() : "";
		String collName = collectionCombo.getSelectionIndex() > 0 ? collectionCombo.getText() : "";
		if ( !dbName.isEmpty() ) {
			filter.setDb( dbName );
			if ( !collName.isEmpty() ) {
				filter.setCollection( collName );
			}
		}

		if ( slowOpsItem.getSelection() ) {
			// The threshold is the same slow definition, in seconds, that the slow-ops tooltip
			// shows.
			filter.setSecsRunningAbove( AppProperties.INSTANCE.getTaskMonitorSlowDefinition() );
		}

		if ( noneTypeItem.getSelection() ) {
			filter.addNone();
		}

		if ( updateTypeItem.getSelection() ) {
			filter.addUpdate();
		}

		if ( insertTypeItem.getSelection() ) {
			filter.addInsert();
		}

		if ( queryTypeItem.getSelection() ) {
			filter.addQuery();
		}

		if ( getmoreTypeItem.getSelection() ) {
			filter.addGetMore();
		}

		if ( removeTypeItem.getSelection() ) {
			filter.addRemove();
		}

		if ( killcursorsTypeItem.getSelection() ) {
			filter.addKillCursors();
		}

		return filter;
	}

	/**
	 * Sets a single-column layout, builds the header and filter rows, then the result controls. It
	 * then creates controller; tree listeners and the final layout come last because both need
	 * controller to exist.
	 */
	protected void initUi() {
		setLayout(
				GridLayoutBuilder.newLayout()
						.numColumns( 1 )
						.equalWidth( false )
						.margins( 0, 0 )
						.spacing( 0, 0 )
						.padding( 0, 0, 0, 0 )
						.create() );

		onSetup();
		createControls( this );
		// The panel's own read-only ContextNode; it takes this panel in two roles plus the value
		// formatter, and reuses the window controller's view options.
		controller = new ContextNode( this, this, valueFormatter, null, connection.controller.getViewOptions() );
		controller.setEditable( false );

		controller.setFocusAdapter( focusAdapter );

		controller.setLayoutData( GridDataBuilder.newCenteredBuilder()
				.alignment( SWT.FILL, SWT.FILL )
				.span( 1, 1 )
				.grab( true, true )
				.create() );

		bindTreeListeners();
		finishLayout();
	}

	@Override
	public void closeView() {
		// Besides the base close, the view is removed from the owning window, keyed by this shell.
		super.closeView();
		connection.removeView( getShell() );
	}

	@Override
	public void refresh() {
		// A refresh always loads from the start, with the current pageSize as the limit.
		runQueryPage( 0, pageSize );
	}

	/**
	 * Captures the focused node now. After the load, the document of the same operation (the same
	 * key field value) is looked up and selected again. With nothing focused the action does nothing.
	 */
	protected Runnable createRefreshAction( ComparisonNode node ) {
		if ( node == null ) {
			return () -> {};
		}

		return () -> {
			Document2 document = controller.getDocumentList().findNode( node.getIdField() );
			if ( document != null ) {
				controller.selectNode( document );
			}
		};
	}

	@Override
	public void runQueryPage( int skip, int limit ) {
		if ( busy ) {
			if ( busyWarningShown ) {
				busyWarningShown = false;
				Dialogs.openInformation( getShell(), "Busy", "Previous operation still running!" );
				busyWarningShown = true;
			}
			return;
		}

		// The stored requestId lets onResultReceived drop results from earlier loads.
		requestId = OperationLoader.load(
				getClient(),
				database,
				this,
				limit,
				initialLoad,
				buildFilter(),
				createRefreshAction( controller.getFocusedNode() ) );
		initialLoad = false;
		setStatusDelayed( "Getting current operations", true, false );
		pendingRefresh = true;
	}

	@Override
	public void onResultReceived( ImportStatus status, boolean isCancelled ) {
		// Stale replies return before clearPending, so pending state stays set for the current
		// request; if requests 4 and 5 were issued, a late reply to 4 is ignored.
		if ( status.getRequestId() != requestId ) {
			return;
		}
		clearPending();
		super.onResultReceived( status, isCancelled );
	}

	@Override
	public boolean selectTreeView() {
		// While a load is running the view cannot switch, and false tells the caller the switch
		// was refused; the table and JSON variants follow the same rule.
		if ( busy ) {
			return false;
		}

		controller.showTreeView();
		selectViewType( ViewMode2.TREE_VIEW );
		return true;
	}

	@Override
	public boolean selectTableView() {
		if ( busy ) {
			return false;
		}

		controller.showTableView();
		selectViewType( ViewMode2.TABLE_VIEW );
		return true;
	}

	@Override
	public boolean selectJsonView() {
		if ( busy ) {
			return false;
		}

		controller.showJsonView();
		selectViewType( ViewMode2.JSON_VIEW );
		return true;
	}

	/**
	 * Kills an operation only when nothing is busy, a node with a document is selected, and the
	 * user confirms. The kill reports back through a callback that shows any error, clears the
	 * status and refreshes the list on the UI thread.
	 */
	protected void killSelectedOperation() {
		if ( busy ) {
			Dialogs.openInformation( getShell(), "Busy", "Previous operation still running!" );
			return;
		}

		ComparisonNode node = controller.getSelectedNode();
		if ( node == null ) {
			return;
		}

		Document2 document = node.getDocument();
		if ( document == null ) {
			return;
		}

		if ( !Dialogs.openConfirm(
				getShell(),
				"Kill Operation",
				"WARNING!\n"
						+ "Terminate running operations with extreme caution!\n"
						+ "Only terminate operations initiated by clients and do not terminate "
						+ "internal database operations.\n\n"
						+ "Kill operation " + document.getName() + " ?" ) ) {
			return;
		}

		final Display display = getDisplay();

		// The killer's boolean result decides whether a status message is set while the kill runs.
		if ( getClient().getOperationKiller().killOperation( getClient(), database, document, ( error ) -> {
			// A disposed display cannot take asyncExec, so the callback stops here when the window
			// has closed.
			if ( display.isDisposed() ) {
				return;
			}

			display.asyncExec( () -> {

				// Both null and empty mean no error; refresh still runs either way, so the list
				// reflects the kill.
				if ( !Strings.isNullOrEmpty( error ) ) {
					showError( "Kill Operation", error );
				}

				clearStatus();

				// Refresh the list
				refresh();
			} );

		} ) ) {
			setStatus( "Editing value of '" + node.getLabel() + "'" );
		}
	}

	@Override
	public void deleteDocument() {
		killSelectedOperation();
	}

	@Override
	public void updateDocuments( boolean readOnly ) {}

	@Override
	public void removeDocuments( boolean editable ) {}

	@Override
	public void followReference( ComparisonNode node, List path, int valueType, String key, ValueType arrayIndex,
	        Object object, ReferenceCallback instance ) {}

	@Override
	public void showPath( ComparisonNode node, String text ) {}

	@Override
	public void updateValue( ComparisonNode node, ValueType type, Object value ) {}

	@Override
	public void viewDocumentJson() {}

	@Override
	public void showDocumentDetails() {
	}

	@Override
	public void selectionChanged() {
	}

	@Override
	public void editValue() {}

	@Override
	public void editDocumentJson() {}

	@Override
	public void renameFieldDialog() {}

	@Override
	public void insertDocument() {}
	@Override
	public void addTableColumn() {}

	@Override
	protected void buildContextMenu( Menu menu, MenuContext menuData ) {
		MenuItem item;
		boolean set = false;
		boolean canKill = canKillOperation();

		item = new ActionMenuItem( menu, SWT.PUSH );
		item.setText( "Refresh View" );
		item.setAccelerator( SWT.MOD1 + 'R' );
		item.setImage( imgBlank );
		// The refresh item is always present and is enabled only when the menu context allows it.
		item.setEnabled( menuData.canRefreshView );
		item.addSelectionListener( new RefreshViewListener( this ) );

		new MenuItem( menu, SWT.SEPARATOR );

		if ( menuData.singleItemSelected ) {
			set = true;
			item = new ActionMenuItem( menu, SWT.PUSH );
			item.setText( "Kill Operation..." );
			item.setAccelerator( SWT.SHIFT | SWT.DEL );
			item.setEnabled( canKill );
			item.setImage( imgBlank );
			item.addSelectionListener( new KillOperationListener( this ) );
		}

		if ( menuData.canCopyValue ) {
			if ( set ) {
				new MenuItem( menu, SWT.SEPARATOR );
			}
			set = true;

			item = new ActionMenuItem( menu, SWT.PUSH );
			item.setText( "Copy Value As Text" );
			item.setAccelerator( SWT.MOD1 | 'C' );
			item.setImage( imgCopy );
			item.addSelectionListener( new CopyValueAsTextListener( this ) );

			item = new ActionMenuItem( menu, SWT.PUSH );
			item.setText( "Copy Value" );
			item.setAccelerator( SWT.ALT | SWT.SHIFT | 'C' );
			item.setImage( imgBlank );
			item.addSelectionListener( new CopyValueListener( this ) );

			item = new ActionMenuItem( menu, SWT.PUSH );
			item.setText( "Copy Field" );
			item.setAccelerator( SWT.MOD1 | SWT.ALT | 'C' );
			item.setImage( imgBlank );
			item.addSelectionListener( new CopyFieldListener2( this ) );

			item = new ActionMenuItem( menu, SWT.PUSH );
			item.setText( "Copy Document" );
			item.setAccelerator( SWT.MOD1 | SWT.SHIFT | 'C' );
			item.setImage( imgCopyMultiple );
			item.addSelectionListener( new CopyDocumentListener( this ) );
		}

		if ( menuData.canStepInto ) {
			if ( set ) {
				new MenuItem( menu, SWT.SEPARATOR );
				set = false;
			}

			item = new ActionMenuItem( menu, SWT.PUSH );
			item.setText( "Step Into" );
			item.setAccelerator( SWT.CR );
			item.setImage( imgBlank );
			item.addSelectionListener( new StepIntoListener( this ) );
			menu.setDefaultItem( item );
		}

		if ( menuData.canStepIntoIndividually ) {
			if ( set ) {
				new MenuItem( menu, SWT.SEPARATOR );
				set = false;
			}

			item = new ActionMenuItem( menu, SWT.PUSH );
			item.setText( "Step Into Individually" );
			item.setAccelerator( SWT.SHIFT | SWT.CR );
			item.setImage( imgBlank );
			item.addSelectionListener( new StepIntoIndividuallyListener( this ) );
		}

		if ( menuData.canStepOut ) {
			if ( set ) {
				new MenuItem( menu, SWT.SEPARATOR );
			}

			item = new ActionMenuItem( menu, SWT.PUSH );
			item.setText( "Step Out" );
			item.setAccelerator( SWT.BS );
			item.setImage( imgBlank );
			item.addSelectionListener( new StepOutListener( this ) );
		}
	}

	@Override
	public void removeSelectedItems() {

	}

	@Override
	public void pasteDocuments() {}
	@Override
	public void addSubField() {}

	@Override
	public void addField() {
	}

	@Override
	public void removeItem() {
	}

	@Override
	public void addElement() {
	}
}
