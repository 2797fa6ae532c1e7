/*
 * Shows one collection comparison as a widget with two stacked panels. The working panel holds the
 * run's settings, counts, progress bar and cancel button; the results folder has overview,
 * differences and multiple-match tabs. Construction builds both panels, shows the working panel
 * and starts the comparison on the session's executor, while ComparisonProgressListener and
 * CancelButtonListener reach into the package-visible labels, bar, button and comparator. When the
 * background task ends it calls showResult, which fills the result views on the display thread and
 * swaps the stack layout to the results folder. Both connections are retained in the constructor
 * and released in dispose.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.joda.time.Period;
import org.joda.time.format.PeriodFormat;
import org.pmw.tinylog.Logger;

public class ComparisonResultTab extends Composite {
	/**
	 * Owner tab that supplies the connection manager used for retain and release, and the executor
	 * that runs the comparison.
	 */
	private final CollectionTab session;

	/**
	 * Switches between workingTabFolder while the comparison runs and resultTabFolder once
	 * showResult has the data. The dispose listener uses whichever is on top to tell whether the
	 * run is still going.
	 */
	private StackLayout stackLayout;
	
	// waiting panel
	private TabFolder workingTabFolder;
	/**
	 * Package-visible so the progress, status and cancel listeners can update these widgets from
	 * their asyncExec runnables.
	 */
	Label statusLabel;
	ProgressBar progressBar;
	Button cancelButton;
	
	// results panel
	private TabFolder resultTabFolder;

	private TabItem overviewTab;
	private Composite overviewComposite;
	private TableViewer overviewViewer;
	private Table overviewTable;
	
	private TabItem differencesTab;
	private ResultsView differencesPanel;
	
	private TabItem multipleMatchesTab;
	private MultipleMatchesView multipleMatchesPanel;
	
	/**
	 * Set on the executor thread when the comparison returns; it stays null until then.
	 */
	private ComparisonResult comparisonResult = null;
	
	/**
	 * Holds what copy() returned rather than the caller's object; the background task compares
	 * this instance.
	 */
	final ComparisonSpec comparisonConfig;
	final String title;

	private final DatabaseConnection sourceCU;

	private final DatabaseConnection targetCU;

	Label sourceCollectionLabel;
	Label sourceServerLabel;
	Label sourceFilterLabel;
	Label targetCollectionLabel;
	Label targetServerLabel;
	Label targetFilterLabel;
	Label sourceCountLabel;
	Label targetCountLabel;
	Label matchFieldsLabel;
	Label compareFieldsLabel;
	Label configurationLabel;
	
	/**
	 * Created in buildResultTabs; the cancel button and the dispose listener both call cancel() on
	 * it.
	 */
	ComparisonTask comparator;

	public ComparisonResultTab(final Composite parent, ComparisonSpec comparisonConfig, final String aTitle, DatabaseConnection sourceCU, DatabaseConnection targetCU, CollectionTab session) {
		super(parent, 0);
		this.session = session;
		this.comparisonConfig = comparisonConfig.copy();
		this.title = aTitle;
		
		this.sourceCU = sourceCU;
		this.targetCU = targetCU;
		
		// Each retain here is matched by a release in dispose, so both connections stay in use for
		// as long as this tab exists.
		session.getConnectionManager().retain(sourceCU);
		session.getConnectionManager().retain(targetCU);
		
		stackLayout = new StackLayout();
		setLayout(stackLayout);
		
		// Order matters here. buildResultTabs sets the progress bar's maximum, shows
		// workingTabFolder and starts the run, so the working panel and its labels must already
		// exist.
		buildWorkingTab();
		buildResultTabs();
		
		// Registered after buildResultTabs, so comparator is already set. Closing the tab while
		// the working panel is still on top cancels the run; once the results are shown there is
		// nothing left to cancel.
		addDisposeListener( event -> {
			if (this.stackLayout.topControl == this.workingTabFolder) {
				Logger.debug("Cancelling comparison");
				comparator.cancel();
			}
		});
		
	}

	/**
	 * Builds the working panel: a two-column grid of captions with empty value labels, then a
	 * centred block holding the two count labels, the status line, the progress bar and the cancel
	 * button.
	 */
	private void buildWorkingTab() {
		workingTabFolder = new TabFolder( this, SWT.BORDER | SWT.TOP);

		TabItem workingTab = new TabItem(workingTabFolder, 0);
		workingTab.setText( "Working");
		Composite workingTabComposite = new Composite( workingTabFolder, 0);
		workingTabComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		final GridLayout parentLayout = GridLayoutBuilder.fillDefaults().create();
		workingTabComposite.setLayout( parentLayout);
		
		Composite infoComp = new Composite(workingTabComposite, 0);
		infoComp.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		// Caption/value pairs; each value label is filled in by ComparisonProgressListener.prepare.
		infoComp.setLayout(GridLayoutBuilder.swtDefaults().numColumns(2).equalWidth(false).create());
		
		new Label(infoComp, 0).setText("Configuration:");
		configurationLabel = new Label(infoComp, 0);
		configurationLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

		new Label(infoComp, 0).setText("Source server:");
		sourceServerLabel = new Label(infoComp, 0);
		sourceServerLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		
		new Label(infoComp, 0).setText("Source collection:");
		sourceCollectionLabel = new Label(infoComp, 0);
		sourceCollectionLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		
		new Label(infoComp, 0).setText("Source filter query:");
		sourceFilterLabel = new Label(infoComp, 0);
		sourceFilterLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		
		new Label(infoComp, 0).setText("Target server:");
		targetServerLabel = new Label(infoComp, 0);
		targetServerLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		
		new Label(infoComp, 0).setText("Target collection:");
		targetCollectionLabel = new Label(infoComp, 0);
		targetCollectionLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		
		new Label(infoComp, 0).setText("Target filter query:");
		targetFilterLabel = new Label(infoComp, 0);
		targetFilterLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		
		new Label(infoComp, 0).setText("Match fields:");
		matchFieldsLabel = new Label(infoComp, 0);
		matchFieldsLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		
		new Label(infoComp, 0).setText("Compare fields:");
		compareFieldsLabel = new Label(infoComp, 0);
		compareFieldsLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		
		final Composite middle = new Composite( workingTabComposite, 0);
		middle.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		middle.setLayout(GridLayoutBuilder.fillDefaults().margins(5, 5).create());
		
		sourceCountLabel = new Label(middle, 0);
		sourceCountLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
		sourceCountLabel.setAlignment(SWT.CENTER);

		targetCountLabel = new Label(middle, 0);
		targetCountLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
		targetCountLabel.setAlignment(SWT.CENTER);
		
		statusLabel = new Label( middle, 0);
		statusLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
		statusLabel.setText( "Comparing collections");
		statusLabel.setAlignment( SWT.CENTER);
		
		progressBar = new ProgressBar( middle, SWT.SMOOTH | SWT.HORIZONTAL);
		progressBar.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		// Only the minimum is set here; buildResultTabs sets the maximum.
		progressBar.setMinimum(0);
		
		cancelButton = new Button( middle, SWT.PUSH);
		cancelButton.setLayoutData(GridDataBuilder.fillDefaults().grab(false, false).align(SWT.CENTER, SWT.CENTER).create());
		cancelButton.setText("Cancel");
		cancelButton.addSelectionListener(new CancelButtonListener(this));
		
		// the final composite occupies all the space below middle
		final Composite bottom = new Composite(workingTabComposite, 0);
		bottom.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		
		workingTab.setControl( workingTabComposite);
	}
	
	/**
	 * Builds the three result tabs, then configures the progress bar and comparator and launches
	 * the comparison. The results folder stays hidden under the working folder until showResult
	 * swaps it in.
	 */
	private void buildResultTabs() {
		resultTabFolder = new TabFolder( this, SWT.BORDER | SWT.TOP);
		
		buildOverviewTab();
		buildDifferencesTab();
		buildMultipleMatchesTab();
		
		// On Windows the result panels get the widget background colour explicitly, as the working
		// panel does.
		if (Platform.isWindows()) {
			this.overviewComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			this.multipleMatchesPanel.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			this.differencesPanel.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		}
		
		resultTabFolder.layout();
		
		// 5 * 1024 = 5120, the same scale onProgress uses: offset 250 of 1000 documents gives 0.25
		// * 5120 = 1280.
		int maximum = 5 * 1024;
		progressBar.setMaximum(maximum);
		
		comparator = new CollectionComparisonTask(getShell());
		// The listener must be set before the task starts on the executor below, so that progress
		// and status callbacks reach this tab.
		comparator.setListener(new ComparisonProgressListener(this));
		
		stackLayout.topControl = workingTabFolder;
		pack();
		
		// Runs the comparison off the display thread. The result is built and prepared on the
		// executor thread, and only showResult touches widgets, through asyncExec.
		session.getExecutor().execute( () -> {
			final ComparisonReport comparisonReport = comparator.compareCollections(this.comparisonConfig, sourceCU.getClient(), targetCU.getClient());
			this.comparisonResult = new ComparisonResult(comparisonReport);
			this.comparisonResult.prepare();
			showResult(this.comparisonResult);
		});
		
		// SWT widgets are created on the display thread, so this text is set before any runnable
		// the listener posts with asyncExec, and those later updates replace it.
		statusLabel.setText( "Waiting to run...");
	}
	
	/**
	 * Two-column Property/Value table. TableColumnLayout gives Value twice the width of Property
	 * (weights 1 and 2), and ArrayContentProvider turns each OverviewRow in the list from
	 * showResult into one table row.
	 */
	private void buildOverviewTab() {
		this.overviewTab = new TabItem(this.resultTabFolder, 0);
		this.overviewTab.setText( "Overview");
		
		this.overviewComposite = new Composite(this.resultTabFolder, 0);
		
		this.overviewTable = new Table(this.overviewComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		this.overviewTable.setHeaderVisible(true);
		this.overviewTable.setLinesVisible(true);

		TableColumn property = new TableColumn(this.overviewTable, SWT.NONE);
		property.setText("Property");
		TableColumn value = new TableColumn(this.overviewTable, SWT.NONE);
		value.setText("Value");

		TableColumnLayout tableLayout = new TableColumnLayout();
		tableLayout.setColumnData(property, new ColumnWeightData(1));
		tableLayout.setColumnData(value, new ColumnWeightData(2));
		this.overviewComposite.setLayout(tableLayout);

		this.overviewViewer = new TableViewer(this.overviewTable);
		TableViewerColumn propCol = new TableViewerColumn(this.overviewViewer, property);
		propCol.setLabelProvider(new OverviewPropertyLabelProvider(this));
		TableViewerColumn valCol = new TableViewerColumn(this.overviewViewer, value);
		valCol.setLabelProvider(new OverviewValueLabelProvider(this));
		this.overviewViewer.setContentProvider(ArrayContentProvider.getInstance());
		
		overviewTab.setControl( this.overviewComposite);

	}
	
	private void buildDifferencesTab() {
		this.differencesTab = new TabItem( resultTabFolder, 0);
		this.differencesTab.setText( "Differences");
		
		// The differences view first shows the initial number of documents from AppProperties, and
		// is shown again with that count after showResult sets the differences.
		this.differencesPanel = new ResultsView( resultTabFolder, true);
		this.differencesPanel.setSourceConnection(this.sourceCU);
		this.differencesPanel.setTargetConnection(this.targetCU);
		this.differencesPanel.showDocuments(0, AppProperties.INSTANCE.getInitNumDocsInDocsView());
		
		this.differencesTab.setControl(this.differencesPanel);
		
	}

	private void buildMultipleMatchesTab() {
		this.multipleMatchesTab = new TabItem( resultTabFolder, 0);
		this.multipleMatchesTab.setText( "Multiple Matches (n:m)");
		
		this.multipleMatchesPanel = new MultipleMatchesView(resultTabFolder, this);
		
		this.multipleMatchesTab.setControl( this.multipleMatchesPanel);
		
	}

	/**
	 * Releases the two connections retained in the constructor and disposes the differences view
	 * explicitly, then lets Composite dispose its children.
	 */
	@Override
	public void dispose() {
		Logger.debug("disposing comparison result tab");
		this.session.getConnectionManager().release(this.sourceCU);
		this.session.getConnectionManager().release(this.targetCU);
		
		this.differencesPanel.dispose();
		
		super.dispose();
	}

	/**
	 * Called from the executor thread, so the disposed check is repeated inside the runnable: the
	 * tab can be closed between posting and running.
	 */
	private void showResult( ComparisonResult comparisonResult) {
		if (this.isDisposed()) {
			return;
		}
		
		getDisplay().asyncExec( () -> {
			if (this.isDisposed()) {
				return;
			}

			final ComparisonReport comparisonReport = comparisonResult.getReport();
			
			final List<OverviewRow> overviewData = new ArrayList<OverviewRow>();
			overviewData.add( new OverviewRow("Comparison", this.title));
			overviewData.add( new OverviewRow("Comparison started", comparisonReport.getStartTime().toString()));
			// End-time rows appear only when the report has an end time. The label depends on
			// isCancelled, and Duration is a word-based Joda Period between start and end, for
			// example "2 minutes and 5 seconds".
			if (comparisonReport.getEndTime() != null) {
				overviewData.add( new OverviewRow(comparisonReport.isCancelled() ? "Comparison cancelled at" : "Comparison finished", comparisonReport.getEndTime().toString()));
				overviewData.add( new OverviewRow("Duration", new Period( comparisonReport.getStartTime(), comparisonReport.getEndTime()).toString( PeriodFormat.wordBased())));
			}
			overviewData.add( new OverviewRow( "# Source documents analyzed", "" + comparisonReport.getSourceDocumentCount()));
			overviewData.add( new OverviewRow( "# Target documents analyzed", "" + comparisonReport.getTargetDocumentCount()));
			// Rows with an empty property and value act as blank separators between groups.
			overviewData.add( new OverviewRow( "", ""));
			overviewData.add( new OverviewRow( "# Identical documents", "" + comparisonReport.getIdenticalCount()));
			overviewData.add( new OverviewRow( "# Differing documents", "" + comparisonResult.getDifferingDocuments().size()));
			overviewData.add( new OverviewRow( "# Documents with no target match", "" + comparisonResult.getDocumentsWithoutTargetMatch().size()));
			// The first value of the pair is reported for source documents with several target
			// matches, and the second for target documents with several source matches.
			Pair<Integer, Integer> multipleMatches = MultipleMatchCounter.count( comparisonReport.getMultipleMatches());
			overviewData.add( new OverviewRow( "# Source documents with multiple target matches", "" + multipleMatches.getFirst()));
			overviewData.add( new OverviewRow( "# Source documents with missing match fields", "" + comparisonReport.getSourceMissingMatchFieldsCount()));
			overviewData.add( new OverviewRow( "# Documents with no source match", "" + comparisonResult.getDocumentsWithoutSourceMatch().size()));
			overviewData.add( new OverviewRow( "# Target documents with multiple source matches", "" + multipleMatches.getSecond()));
			overviewData.add( new OverviewRow( "# Target documents with missing match fields", "" + comparisonReport.getTargetMissingMatchFieldsCount()));
			overviewData.add(new OverviewRow("",""));
			// collection info
			
			final ComparisonSpec comparisonConfig = comparisonReport.getComparisonSpec();
			final CollectionSpec sourceCfg = comparisonConfig.getSource();
			final CollectionSpec targetCfg = comparisonConfig.getTarget();
			
			String sourceColl = comparisonReport.getComparisonSpec().getSource().getDatabaseName() + '.' + comparisonReport.getComparisonSpec().getSource().getCollectionName();
			overviewData.add( new OverviewRow( "Source connection", sourceCfg.getConnection().getName()));
			overviewData.add( new OverviewRow( "Source server", sourceCfg.getConnection().toShortString()));
			overviewData.add( new OverviewRow( "Source collection", sourceColl));
			// Line breaks are removed and tabs become spaces so a multi-line filter fits one cell:
			// a filter of {, newline, tab, "a": 1, newline, } becomes { "a": 1}.
			overviewData.add( new OverviewRow( "Source filter query", comparisonReport.getComparisonSpec().getSource().getFilter().replace("\n","").replace("\r","").replace("\t"," ")));
			
			String targetColl = comparisonReport.getComparisonSpec().getTarget().getDatabaseName() + '.' + comparisonReport.getComparisonSpec().getTarget().getCollectionName();
			overviewData.add( new OverviewRow("",""));
			overviewData.add( new OverviewRow( "Target connection", targetCfg.getConnection().getName()));
			overviewData.add( new OverviewRow( "Target server", targetCfg.getConnection().toShortString()));
			overviewData.add( new OverviewRow( "Target collection", targetColl));
			overviewData.add( new OverviewRow( "Target filter query", comparisonReport.getComparisonSpec().getTarget().getFilter().replace("\n","").replace("\r","").replace("\t"," ")));
			overviewData.add( new OverviewRow("",""));
			overviewData.add( new OverviewRow( "Match fields", comparisonConfig.getMatchFieldsText()));
			overviewData.add( new OverviewRow( "Compare fields", comparisonConfig.getCompareFieldsText()));
			
			// configure result views
			this.differencesPanel.setCollectionSpecs(sourceCfg, targetCfg);
			this.differencesPanel.setMatchFields(comparisonConfig.getMatchFieldList());
			this.differencesPanel.setCompareFields(comparisonConfig.getCompareFieldList());
			this.differencesPanel.setExcludedFields(comparisonConfig.getExcludedFieldList());
			this.differencesPanel.setCompareOptions(comparisonConfig.getMode());

			// The views get their settings above before their data here. The overview table gets
			// its row list, the differences view gets the differences followed by a fresh
			// showDocuments, and the multiple-matches view gets its matches.
			this.overviewViewer.setInput(overviewData);
			this.differencesPanel.setDifferences(comparisonResult.getDifferences());
			this.differencesPanel.showDocuments(0, AppProperties.INSTANCE.getInitNumDocsInDocsView());
			this.multipleMatchesPanel.setMatches(comparisonReport.getMultipleMatches());
			
			// switch stack layout top control to expose results 
			this.stackLayout.topControl = this.resultTabFolder;
			
			// The relayout is posted as a further asyncExec so it runs after this runnable
			// returns, and layout(true, true) lays out every descendant, not only the changed
			// ones.
			if (Platform.isLinux()) {
				// on Linux force a repaint and a deferred relayout
				this.resultTabFolder.pack();
				this.resultTabFolder.getParent().redraw();
				this.resultTabFolder.getDisplay().asyncExec(() -> {
					this.resultTabFolder.getParent().layout(true, true);
				});
			}
			else {
				// StackLayout only shows the new topControl after a layout, hence this call.
				this.layout();
			}
		});
		
	}
	
	/**
	 * Accessors for the retained connections and the copied spec.
	 */
	public DatabaseConnection getSource() {
		return this.sourceCU;
	}
	public DatabaseConnection getTarget() {
		return this.targetCU;
	}
	public ComparisonSpec getConfig() {
		return this.comparisonConfig;
	}
	
}
