/*
 * Modal dialog for editing a ComparisonSpec: which fields pair source and target documents, which
 * fields are compared or ignored, and the JSON filter for each side. The constructor builds
 * working lists from the spec's field lists, and the three tabs bind table viewers to those lists.
 * Listener classes in the same package call back into the package-visible methods and widgets
 * here. Nothing is written back to the spec until okPressed has, in a deferred runnable, dropped
 * blank rows, parsed the filters and checked the chosen mode. A failed check shows a message,
 * switches to the tab concerned and leaves the dialog open.
 */
package unnamed;

import com.google.common.base.Strings;

import java.util.Objects;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class CompareConfigDialog extends BaseDialog {
    
    /**
     * Editor for the source side's filter, shown only while separate filters are in use.
     * SameFilterToggleListener reads and writes its document, which is why it is package-visible.
     */
    EditorPanel sourceFilterEditor;
    
    
    /**
     * Tabs sit here in creation order: Match On (0), Compare (1), Filter (2). okPressed selects
     * tabs by these indices, so reordering the create calls in createDialogArea would send users
     * to the wrong tab on an error.
     */
    TabFolder tabFolder;
   

    /**
     * Shows the source as database.collection followed by the connection name in parentheses;
     * filled in afterCreate.
     */
    private Label sourceLabel;
    private Label targetLabel;

    

    
    /**
     * Table for match fields, with a single column that takes the whole width; its items' data are
     * the entries of matchFields.
     */
    Table matchFieldTable;
    
    /**
     * Two-column table (field, match-on) whose items' data are the entries of compareFields.
     */
    Table compareFieldTable;


    /**
     * Same two-column layout as compareFieldTable, bound to ignoredFields.
     */
    Table ignoredFieldTable;

   


    
    /**
     * Working list of match fields and the input of matchFieldViewer. The Add and Remove paths
     * edit it freely, and it is passed to the spec only when OK succeeds.
     */
    private final FieldFilter matchFields = new FieldFilter();
    
    /**
     * Working list behind the Compare tab's specified-fields table; it is checked for emptiness
     * only when that mode is selected.
     */
    private final FieldFilter compareFields = new FieldFilter();
    
    /**
     * Working list behind the ignored-fields table; it is checked for emptiness only in the
     * ignore-fields mode.
     */
    private final FieldFilter ignoredFields = new FieldFilter();

   

    
    /**
     * Used only to validate filter text in okPressed, and the parse result is discarded. A
     * JsonSyntaxException supplies the message, line, column and offset shown to the user.
     */
    private DateParser jsonParser = new DateParser();
    


    /**
     * The spec being edited. Its fields, mode, match-on-id flag and both filters set up the
     * widgets, and they are written only at the end of a successful okPressed.
     */
    private ComparisonSpec config;

    
    /**
     * Handed to each FieldCellEditingSupport; it stays null unless setFieldProvider is called.
     */
    private Document2 fieldProvider = null;

    

   


    /** Construct the dialog */
    public CompareConfigDialog(Shell parent, ComparisonSpec config) {
        super(parent);
        
        this.config = config;
        // Each spec entry goes through the ComparisonField(ComparisonField) constructor into the
        // dialog's own list, so row edits act on these new objects. Cancel therefore leaves the
        // spec's lists as they were.
        for (final ComparisonField field : this.config.getMatchFields()) {
            matchFields.add(new ComparisonField(field));
        }
        for (final ComparisonField field : this.config.getCompareFields()) {
            compareFields.add(new ComparisonField(field));
        }
        for (final ComparisonField field : this.config.getIgnoredFields()) {
            ignoredFields.add(new ComparisonField(field));
        }
        
        // With this set, JFace's open() returns only once the dialog has closed.
        this.setBlockOnOpen( true );
        this.setShellStyle(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
        this.setTitle2("Comparison Configuration");
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // OK is the default button, so pressing Enter runs okPressed and its checks.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
    }

    @Override
    protected Control createDialogArea(Composite parent) 
    {
        Composite contentPanel = new Composite(parent, SWT.NONE);
        // The content area asks for at least 600 by 400 and grows with the shell, which is
        // resizable.
        contentPanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true,true).minSize(600, 400).create());
        contentPanel.setLayout(LayoutBuilder.fillDefaults().numColumns(1).equalWidth(false).create());

        // Created before the tab folder so the labels sit above the tabs in the single-column
        // layout.
        this.createSourceTargetLabels ( contentPanel );
        
        tabFolder = new TabFolder(contentPanel, SWT.NONE);
        tabFolder.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());

       
        // The call order fixes the tab indices that okPressed relies on.
        this.createMatchOnTab();
        this.createCompareTab();
        this.createFilterTab();
        
        return contentPanel;
    }

    private void createSourceTargetLabels(Composite contentPanel) 
    {
        final Composite p = new Composite(contentPanel, SWT.NONE);
        p.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        // Two columns: a caption and then a value label that grabs the spare width.
        p.setLayout(LayoutFactory.columnLayout(2));

        final Label labelSource = new Label(p, SWT.NONE);
        labelSource.setText("Source:");
        labelSource.setLayoutData(LayoutDataBuilder.fillDefaults().create());

        sourceLabel = new Label(p, SWT.NONE);
        sourceLabel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

        final Label labelTarget = new Label(p, SWT.NONE);
        labelTarget.setText("Target:");
        labelTarget.setLayoutData(LayoutDataBuilder.fillDefaults().create());

        targetLabel = new Label(p, SWT.NONE);
        targetLabel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
    }

    private void createFilterTab() {

        final TabItem item = new TabItem(tabFolder, SWT.NONE);
        item.setText("Filter");
        
        final Composite filterPanel = new Composite(tabFolder, SWT.NONE);
        // A single column, so the help row, the checkbox and the stacked editors run top to
        // bottom.
        filterPanel.setLayout(LayoutBuilder.swtDefaults().spacing(5, 10).extendedMargins(5, 5, 5, 5).numColumns(1).create());

        final Composite filterTitle = new Composite(filterPanel, SWT.NONE);
        filterTitle.setLayout(LayoutFactory.columnLayout(2));
        filterTitle.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        final Label title = new Label(filterTitle, SWT.NONE);
        title.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).create());
        title.setText("Enter the filter criteria to limit the set of documents to compare:");
        LayoutFactory.addHelpText(filterTitle, "Enter the (source and target) JSON filter criteria to "
                        + "limit the set of documents from the source and target collection to "
                        + "compare.\n\nUse the same JSON syntax you would use to specify the "
                        + "criteria inside a db.collection.find(...) call.", 400, 200);
        
        
        sameFilterButton = new Button(filterPanel, SWT.CHECK);
        sameFilterButton.setText("&Use the same filter criteria for source and target");
        sameFilterButton.setLayoutData(LayoutDataBuilder.fillDefaults().span(2, 1).create());
        // The box starts checked when the two filters are equal by Objects.equals, which also
        // holds when both are null.
        sameFilterButton.setSelection(Objects.equals(config.getSource().getFilter(), config.getTarget().getFilter()));

        final Composite filterHost = new Composite(filterPanel, SWT.NONE);
        filterHost.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        // StackLayout shows one child at a time. Both panels are built, and topControl decides
        // which one is visible.
        final StackLayout stackLayout = new StackLayout();
        filterHost.setLayout(stackLayout);
        
        final Composite sameFilterPanel = new Composite(filterHost, SWT.NONE);
        sameFilterPanel.setLayout(LayoutFactory.columnLayout(1));
        Label label = new Label(sameFilterPanel, SWT.NONE);
        label.setText("Filter criteria");
        // The shared editor used for both sides. The 13 is passed to EditorPanel as it stands.
        filterEditor = new EditorPanel(sameFilterPanel, SWT.NONE, 13);
        filterEditor.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());

        final Composite separateFilterPanel = new Composite(filterHost, SWT.NONE);
        separateFilterPanel.setLayout(LayoutFactory.columnLayout(2));
        label = new Label(separateFilterPanel, SWT.NONE);
        label.setText("Source filter criteria");
        label = new Label(separateFilterPanel, SWT.NONE);
        label.setText("Target filter criteria");
        sourceFilterEditor = new EditorPanel(separateFilterPanel, SWT.NONE, 13);
        sourceFilterEditor.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        targetFilterEditor = new EditorPanel(separateFilterPanel, SWT.NONE, 13);
        targetFilterEditor.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());

        // On each toggle the listener copies text between the shared and source editors and swaps
        // the visible panel.
        sameFilterButton.addSelectionListener(new SameFilterToggleListener(this,stackLayout, sameFilterPanel, separateFilterPanel, filterHost));
        // Set here directly because setting the checkbox in code above fires no selection event,
        // so the listener would not pick the first panel.
        stackLayout.topControl = sameFilterButton.getSelection() ? sameFilterPanel : separateFilterPanel;

        // The tab shows filterPanel only once it is attached with setControl.
        item.setControl(filterPanel);
    }

    private void createMatchOnTab() {
        final TabItem item = new TabItem(tabFolder, SWT.NONE);
        item.setText("Match On");
        
        final Composite matchPanel = new Composite(tabFolder, SWT.NONE);
        // Two columns, so the table and its Add/Remove bar sit side by side while the title,
        // radios and link span both.
        matchPanel.setLayout(LayoutBuilder.swtDefaults().spacing(5, 10).extendedMargins(5, 5, 5, 5).numColumns(2).create());

        final Composite matchTitle = new Composite(matchPanel, SWT.NONE);
        matchTitle.setLayout(LayoutFactory.columnLayout(2));
        matchTitle.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).span(2,1).create());
        final Label title = new Label(matchTitle, SWT.NONE);
        title.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).create());
        title.setText("Enter fields that source and target documents need to match on:");
        LayoutFactory.addHelpText(matchTitle, "The specified match fields will be used to determine which "
                        + "document from the source collection should be compared to "
                        + "which document from the target collection."
                        + "\n\nIt is highly recommended to choose fields\n"
                        + "  1) that have only unique values, and\n"
                        + "  2) for which the collections have an index.", 
                        400, 200);
        
        
        // Both radios share matchPanel, so SWT keeps them mutually exclusive. The Link is not a
        // button and does not join the group.
        matchOnIdButton = new Button(matchPanel, SWT.RADIO);
        matchOnIdButton.setText("&Match on '_id'");
        matchOnIdButton.setLayoutData(LayoutDataBuilder.fillDefaults().span(2, 1).create());
        final Button matchOnFieldsButton = new Button(matchPanel, SWT.RADIO);
        matchOnFieldsButton.setText("Match on &selected fields");
        matchOnFieldsButton.setLayoutData(LayoutDataBuilder.fillDefaults().span(2, 1).create());
        final Link link = new Link(matchPanel, SWT.PUSH);
        link.setText( "When not matching on '_id', consider <a>omitting or ignoring</a> '_id' in the comparison");
        link.setLayoutData(LayoutDataBuilder.fillDefaults().span(2,1).indent(15, 0).create());
        link.addSelectionListener(new LinkSelectionListener(this));
        
        matchOnIdButton.addSelectionListener(new MatchOnIdListener(this,matchOnFieldsButton));
        
        final Composite tableHolder = new Composite(matchPanel, SWT.NONE);
        tableHolder.setLayoutData(LayoutDataBuilder.fillDefaults().indent(15, 0).grab(true, true).create());

        // SWT.MULTI allows several rows to be selected, which lets removeMatchFields delete them
        // in one go.
        matchFieldTable = new Table(tableHolder, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        matchFieldTable.setHeaderVisible(true);
        matchFieldTable.setLinesVisible(true);
        final TableColumn fieldColumn = new TableColumn(matchFieldTable, SWT.NONE);
        fieldColumn.setText("Match Field");
        final TableColumnLayout layout = new TableColumnLayout();
        // A weight of 1 on the only column makes it fill the table's width.
        layout.setColumnData(fieldColumn, new ColumnWeightData(1));
        tableHolder.setLayout(layout);

        matchFieldViewer = new FieldTableViewer( matchFieldTable );
        final TableViewerColumn f = new TableViewerColumn(matchFieldViewer, fieldColumn);
        f.setLabelProvider(new MatchFieldLabelProvider(this));
        matchFieldEditingSupport = new FieldCellEditingSupport(matchFieldViewer);
        // The current provider is handed over here, so one set by setFieldProvider before the tab
        // was built still reaches this editor. Later changes go through setFieldProvider.
        matchFieldEditingSupport.setFieldProvider(fieldProvider);
        f.setEditingSupport(matchFieldEditingSupport);

        final TableViewerFocusCellManager focusManager = new TableViewerFocusCellManager(matchFieldViewer, new SystemColorFocusHighlighter(matchFieldViewer));
        matchFieldViewer.setFocusCellManager(focusManager);
        final EditActivationStrategy activationSupport = new EditActivationStrategy(matchFieldViewer);
        // Cell editors can be opened from the keyboard, and Tab moves between rows of the same
        // column, not across columns.
        TableViewerEditor.create(matchFieldViewer, focusManager, activationSupport, ColumnViewerEditor.KEYBOARD_ACTIVATION | ColumnViewerEditor.TABBING_VERTICAL);
        matchFieldViewer.setContentProvider(new MatchFieldContentProvider(this));
        // The viewer reads matchFields through the content provider, so later list changes appear
        // only after a refresh, which the add and remove methods perform.
        matchFieldViewer.setInput(matchFields);
        matchFieldTable.addMouseListener(new MatchTableMouseListener(this));

        // Create the popup menu
        final Menu popUpForTable = new Menu(matchFieldTable);
        matchFieldTable.setMenu(popUpForTable);
        popUpForTable.addMenuListener(new MatchMenuListener(this,popUpForTable));

        matchFieldTable.addKeyListener(new MatchTableKeyListener(this));

        final Composite buttonBar = new Composite(matchPanel, SWT.NONE);
        buttonBar.setLayoutData(LayoutDataBuilder.swtDefaults().align(4,4).grab(false, true).create());
        buttonBar.setLayout(LayoutBuilder.fillDefaults().numColumns(1).spacing(5, 2).extendedMargins(0, 0, 0,0).margins(0,0).create());
        final Button addButton = new Button(buttonBar, SWT.PUSH);
        addButton.setText("&Add");
        addButton.setLayoutData(LayoutDataBuilder.swtDefaults().align(4,4).grab(true, false).create());
        addButton.setAlignment(SWT.CENTER);
        addButton.addSelectionListener(new AddMatchFieldListener(this));
        final Button rmButton = new Button(buttonBar, SWT.PUSH);
        rmButton.setText("R&emove");
        rmButton.setLayoutData(LayoutDataBuilder.swtDefaults().align(4,4).grab(true, false).create());
        rmButton.setEnabled(false);
        rmButton.setAlignment(SWT.CENTER);
        rmButton.addSelectionListener(new RemoveMatchFieldListener(this));
        matchFieldTable.addSelectionListener(new MatchTableSelectionListener(this,rmButton));
        // Toggling the fields radio lets the listener enable or disable Add, Remove and the table
        // to match.
        matchOnFieldsButton.addSelectionListener(new MatchOnToggleListener(this,matchOnFieldsButton,addButton,rmButton));

        matchOnIdButton.setSelection(config.isMatchOnId());
        matchOnFieldsButton.setSelection(!config.isMatchOnId());
        addButton.setEnabled(matchOnFieldsButton.getSelection());
        rmButton.setEnabled(matchOnFieldsButton.getSelection());
        matchFieldTable.setEnabled(!config.isMatchOnId());
        
        item.setControl(matchPanel);
    }

    private void createCompareTab() {
        final TabItem item = new TabItem(tabFolder, SWT.NONE);
        item.setText("Compare" );
        
        final Composite compPanel = new Composite(tabFolder, SWT.NONE);
        // The three radios created below share compPanel and so form one exclusive group.
        compPanel.setLayout(LayoutBuilder.swtDefaults().spacing(5, 5).extendedMargins(5, 5, 5, 5).numColumns(1).create());

        final Composite compTitle = new Composite(compPanel, SWT.NONE);
        compTitle.setLayout(LayoutFactory.columnLayout(2));
        compTitle.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        final Label title = new Label(compTitle, SWT.NONE);
        title.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).create());
        title.setText("Compare the following fields:");
        LayoutFactory.addHelpText(compTitle, "For each source document, the specified compare fields will "
                        + "be compared to their respective namesakes in the matched target "
                        + "document to determine how these matching documents differ."
                        + "\n\nYou can also choose 'Compare all fields'. In that (default) case, each "
                        + "field of a source document will be compared with its namesake in the "
                        + "matched target document.", 400, 200);
        
        
        compareAllButton = new Button(compPanel, SWT.RADIO);
        compareAllButton.setText("&Compare all fields");
        compareAllButton.setLayoutData(LayoutDataBuilder.fillDefaults().create());

        
        final Label difference = new Label(compPanel, SWT.NONE);
        // A height hint of 0 with default width keeps this label as a collapsed row between the
        // first two radios.
        difference.setLayoutData(LayoutDataBuilder.fillDefaults().grab(false, false).hint(-1, 0).create());

        compareSpecifiedButton = new Button(compPanel, SWT.RADIO);
        compareSpecifiedButton.setText("C&ompare specified fields only");
        compareSpecifiedButton.setLayoutData(LayoutDataBuilder.fillDefaults().create());

        final Composite compHostPanel = new Composite(compPanel, SWT.NONE);
        // Starts hidden with a 0x0 hint so it takes no space; showSpecificFieldsPanel gives it
        // fill and grab data.
        compHostPanel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.LEFT,SWT.TOP).grab(false, false).hint(0,0).create());
        compHostPanel.setLayout(LayoutFactory.columnLayout(2));
        compHostPanel.setVisible(false);

        this.createCompareFieldsTable(compHostPanel);
        final Composite buttonBar = new Composite(compHostPanel, SWT.NONE);
        buttonBar.setLayoutData(LayoutDataBuilder.swtDefaults().align(4,4).grab(false, true).create());
        buttonBar.setLayout(LayoutBuilder.fillDefaults().numColumns(1).spacing(5, 2).extendedMargins(0, 0, 0,0).margins(0,0).create());
        final Button addButton = new Button(buttonBar, SWT.PUSH);
        addButton.setText("&Add");
        addButton.setLayoutData(LayoutDataBuilder.swtDefaults().align(4,4).grab(true, false).create());
        addButton.setAlignment(SWT.CENTER);
        addButton.addSelectionListener(new AddCompareFieldListener(this));
        final Button rmButton = new Button(buttonBar, SWT.PUSH);
        rmButton.setText("R&emove");
        rmButton.setLayoutData(LayoutDataBuilder.swtDefaults().align(4,4).grab(true, false).create());
        rmButton.setAlignment(SWT.CENTER);
        rmButton.setEnabled(false);
        rmButton.addSelectionListener(new RemoveCompareFieldListener(this));
        compareFieldTable.addSelectionListener(new CompareTableSelectionListener(this,rmButton));


        compareExceptIgnoredButton = new Button(compPanel, SWT.RADIO);
        compareExceptIgnoredButton.setText("Compar&e all fields except specified ignored fields");
        compareExceptIgnoredButton.setLayoutData(LayoutDataBuilder.fillDefaults().create());

        final Composite compHostPanel2 = new Composite(compPanel, SWT.NONE);
        compHostPanel2.setLayout(LayoutFactory.columnLayout(2));
        // Also collapsed by a 0x0 hint, though its visibility is not changed here;
        // showIgnoredFieldsPanel makes it grow.
        compHostPanel2.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.LEFT,SWT.TOP).grab(false, false).hint(0,0).create());

        this.createIgnoredFieldsTable(compHostPanel2);
        final Composite buttonBar2 = new Composite(compHostPanel2, SWT.NONE);
        buttonBar2.setLayoutData(LayoutDataBuilder.swtDefaults().align(4,4).grab(false, true).create());
        buttonBar2.setLayout(LayoutBuilder.fillDefaults().numColumns(1).spacing(5, 2).extendedMargins(0, 0, 0,0).margins(0,0).create());
        final Button addButton2 = new Button(buttonBar2, SWT.PUSH);
        addButton2.setText("&Add");
        addButton2.setLayoutData(LayoutDataBuilder.swtDefaults().align(4,4).grab(true, false).create());
        addButton2.setAlignment(SWT.CENTER);
        addButton2.addSelectionListener(new AddIgnoredFieldListener(this));
        final Button rmButton2 = new Button(buttonBar2, SWT.PUSH);
        rmButton2.setText("R&emove");
        rmButton2.setLayoutData(LayoutDataBuilder.swtDefaults().align(4,4).grab(true, false).create());
        rmButton2.setAlignment(SWT.CENTER);
        rmButton2.setEnabled(false);
        rmButton2.addSelectionListener(new RemoveIgnoredFieldListener(this));
        ignoredFieldTable.addSelectionListener(new IgnoredTableSelectionListener(this,rmButton2));

        // Each radio's listener gets the host panels so it can expand or collapse them on
        // selection.
        compareAllButton.addSelectionListener(new CompareAllToggleListener(this,compHostPanel,compHostPanel2,compPanel));
        compareSpecifiedButton.addSelectionListener(new SpecificFieldsToggleListener(this,compPanel,compHostPanel,compHostPanel2));
        compareExceptIgnoredButton.addSelectionListener(new IgnoreFieldsToggleListener(this,compPanel,compHostPanel,compHostPanel2));

        // If the spec's mode matches none of the three, no radio is selected, both panels stay
        // collapsed, and okPressed leaves the mode unchanged.
        compareAllButton.setSelection(config.getMode() == FieldMode.ALL_FIELDS);
        compareSpecifiedButton.setSelection(config.getMode() == FieldMode.SPECIFIC_FIELDS);
        compareExceptIgnoredButton.setSelection(config.getMode() == FieldMode.IGNORE_FIELDS);
        // In ALL_FIELDS mode neither branch runs, so both field panels keep their collapsed size.
        if ( compareSpecifiedButton.getSelection() ) {
            this.showSpecificFieldsPanel(compPanel, compHostPanel, compHostPanel2);
        }
        else if ( compareExceptIgnoredButton.getSelection() ) {
            this.showIgnoredFieldsPanel(compPanel, compHostPanel, compHostPanel2);
        }
        
        item.setControl(compPanel);
    }

    private void createCompareFieldsTable(final Composite compFieldListPanel) {
        final Composite tableHolder = new Composite(compFieldListPanel, SWT.NONE);
        tableHolder.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).indent(15, 0).create());

        compareFieldTable = new Table(tableHolder, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        compareFieldTable.setHeaderVisible(true);
        compareFieldTable.setLinesVisible(true);
        final TableColumn fieldColumn = new TableColumn(compareFieldTable, SWT.NONE);
        fieldColumn.setText("Compare Field");
        final TableColumn oprColumn = new TableColumn(compareFieldTable, SWT.NONE);
        oprColumn.setText("Match on");
        final TableColumnLayout layout = new TableColumnLayout();
        // With weights of 5 and 2, a 700-pixel-wide table gives the field column about 500 pixels
        // and the match-on column about 200.
        layout.setColumnData(fieldColumn, new ColumnWeightData(5));
        layout.setColumnData(oprColumn, new ColumnWeightData(2));
        tableHolder.setLayout(layout);

        compareFieldViewer = new FieldTableViewer(compareFieldTable);
        final TableViewerColumn f = new TableViewerColumn(compareFieldViewer, fieldColumn);
        final TableViewerColumn mf = new TableViewerColumn(compareFieldViewer, oprColumn);
        f.setLabelProvider(new CompareFieldLabelProvider(this));
        mf.setLabelProvider(new CompareMatchLabelProvider(this));
        compareFieldEditingSupport = new FieldCellEditingSupport(compareFieldViewer);
        compareFieldEditingSupport.setFieldProvider(fieldProvider);
        f.setEditingSupport(compareFieldEditingSupport);
        // Only the field column uses the shared FieldCellEditingSupport; the match-on column has
        // its own editor.
        mf.setEditingSupport(new MatchOnEditingSupport(compareFieldViewer));

        final TableViewerFocusCellManager focusManager = new TableViewerFocusCellManager(compareFieldViewer, new SystemColorFocusHighlighter(compareFieldViewer));
        compareFieldViewer.setFocusCellManager(focusManager);
        final EditActivationStrategy activationSupport = new EditActivationStrategy(compareFieldViewer);
        TableViewerEditor.create(compareFieldViewer, focusManager, activationSupport, ColumnViewerEditor.KEYBOARD_ACTIVATION | ColumnViewerEditor.TABBING_VERTICAL);
        compareFieldViewer.setContentProvider(new CompareContentProvider(this));
        compareFieldViewer.setInput(compareFields);
        compareFieldTable.addMouseListener(new CompareMouseListener(this));

        // Create the popup menu
        final Menu popUpForTable = new Menu(compareFieldTable);
        compareFieldTable.setMenu(popUpForTable);
        popUpForTable.addMenuListener(new CompareMenuListener(this,popUpForTable));

        compareFieldTable.addKeyListener(new CompareKeyListener(this));
    }

    private void createIgnoredFieldsTable(final Composite ignFieldListPanel) {
        final Composite tableHolder = new Composite(ignFieldListPanel, SWT.NONE);
        tableHolder.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).indent(15, 0).create());

        ignoredFieldTable = new Table(tableHolder, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        ignoredFieldTable.setHeaderVisible(true);
        ignoredFieldTable.setLinesVisible(true);
        final TableColumn fieldColumn = new TableColumn(ignoredFieldTable, SWT.NONE);
        fieldColumn.setText("Ignored Field");
        final TableColumn oprColumn = new TableColumn(ignoredFieldTable, SWT.NONE);
        oprColumn.setText("Match on");
        final TableColumnLayout layout = new TableColumnLayout();
        layout.setColumnData(fieldColumn, new ColumnWeightData(5));
        layout.setColumnData(oprColumn, new ColumnWeightData(2));
        tableHolder.setLayout(layout);

        ignoredFieldViewer = new FieldTableViewer( ignoredFieldTable );
        final TableViewerColumn f = new TableViewerColumn(ignoredFieldViewer, fieldColumn);
        final TableViewerColumn mf = new TableViewerColumn(ignoredFieldViewer, oprColumn);
        f.setLabelProvider(new IgnoredFieldLabelProvider(this));
        mf.setLabelProvider(new IgnoredMatchLabelProvider(this));
        ignoredFieldEditingSupport = new FieldCellEditingSupport(ignoredFieldViewer);
        ignoredFieldEditingSupport.setFieldProvider(fieldProvider);
        f.setEditingSupport(ignoredFieldEditingSupport);
        mf.setEditingSupport(new MatchOnEditingSupport(ignoredFieldViewer));

        final TableViewerFocusCellManager focusManager = new TableViewerFocusCellManager(ignoredFieldViewer, new SystemColorFocusHighlighter(ignoredFieldViewer));
        ignoredFieldViewer.setFocusCellManager(focusManager);
        final EditActivationStrategy activationSupport = new EditActivationStrategy(ignoredFieldViewer);
        TableViewerEditor.create(ignoredFieldViewer, focusManager, activationSupport, ColumnViewerEditor.KEYBOARD_ACTIVATION | ColumnViewerEditor.TABBING_VERTICAL);
        ignoredFieldViewer.setContentProvider(new IgnoredContentProvider(this));
        ignoredFieldViewer.setInput(ignoredFields);
        ignoredFieldTable.addMouseListener(new IgnoredMouseListener(this));

        // Create the popup menu
        final Menu popUpForTable = new Menu(ignoredFieldTable);
        ignoredFieldTable.setMenu(popUpForTable);
        popUpForTable.addMenuListener(new IgnoredMenuListener(this,popUpForTable));

        ignoredFieldTable.addKeyListener(new IgnoredKeyListener(this));
    }

    /**
     * The comparison list panel gets fill and grab data and becomes visible, while the ignored
     * panel goes back to the hidden 0x0 state. layout(true, true) recomputes the whole compPanel
     * subtree so the new layout data take effect; without it, the old sizes would stay until the
     * next resize.
     */
    final void showSpecificFieldsPanel(Composite compPanel, Composite compFieldListPanel, Composite ignFieldListPanel) {
        compFieldListPanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        compFieldListPanel.setVisible(true);
        ignFieldListPanel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.LEFT,SWT.TOP).grab(false, false).hint(0,0).create());
        ignFieldListPanel.setVisible(false);
        compPanel.layout(true,true);
    }

    /**
     * Mirror of showSpecificFieldsPanel: the ignored panel grows and the comparison panel
     * collapses and hides.
     */
    final void showIgnoredFieldsPanel(Composite compPanel, Composite compFieldListPanel, Composite ignFieldListPanel) {
        ignFieldListPanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        ignFieldListPanel.setVisible(true);
        compFieldListPanel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.LEFT,SWT.TOP).grab(false, false).hint(0,0).create());
        compFieldListPanel.setVisible(false);
        compPanel.layout(true,true);
    }


    /**
     * Focus is forced onto the table first, and the rest runs through asyncExec, so events caused
     * by the focus change are handled before the list is touched. Blank rows are dropped before a
     * new blank one is added. For example, clicking Add twice without typing leaves one empty row,
     * not two. Match rows use FieldPathType.N_A, while compare and ignored rows use ABSOLUTE_PATH.
     */
    final void addMatchField() {
        matchFieldTable.forceFocus();
        this.getShell()
                .getDisplay()
                .asyncExec(() -> {
                            removeEmptyEntries(matchFields);
                            final ComparisonField field = new ComparisonField("", FieldPathType.N_A);
                            matchFields.add(field);
                            // refresh(true) also updates the labels of rows that already exist,
                            // not just the added one.
                            matchFieldViewer.refresh(true);
                            matchFieldViewer.setSelection(new StructuredSelection(""), true);
                            // Opens the cell editor on column 0 of the new row, so the user can
                            // type the field name at once.
                            matchFieldViewer.editElement(field, 0);
                });
    }

    /**
     * Does nothing when no row is selected or when the first selected row holds no ComparisonField.
     * Otherwise every selected row's data is removed from matchFields, and the viewer is refreshed
     * from that list.
     */
    final void removeMatchFields() {
        final TableItem[] sel = matchFieldViewer.getTable().getSelection();
        if (sel == null || sel.length == 0 || !(sel[0].getData() instanceof ComparisonField)) {
            return;
        }
        for (TableItem anItem : sel) {
            final Object currentEntry = anItem.getData();
            matchFields.remove(currentEntry);
        }
        matchFieldViewer.refresh(true);
    }

    /**
     * Same deferred flow as addMatchField, run on compareFields and its viewer; the new row's path
     * type is ABSOLUTE_PATH.
     */
    final void addCompareField() {
        compareFieldTable.forceFocus();
        this.getShell()
                .getDisplay()
                .asyncExec(() -> {
                            removeEmptyEntries(compareFields);
                            final ComparisonField field = new ComparisonField("", FieldPathType.ABSOLUTE_PATH);
                            compareFields.add(field);
                            compareFieldViewer.refresh(true);
                            compareFieldViewer.setSelection(new StructuredSelection(""), true);
                            compareFieldViewer.editElement(field, 0);
                });
    }

    /**
     * Same guard and removal as removeMatchFields, applied to compareFields and its viewer.
     */
    final void removeCompareFields() {
        final TableItem[] sel = compareFieldViewer.getTable().getSelection();
        if (sel == null || sel.length == 0 || !(sel[0].getData() instanceof ComparisonField)) {
            return;
        }
        for (TableItem anItem : sel) {
            final Object currentEntry = anItem.getData();
            compareFields.remove(currentEntry);
        }
        compareFieldViewer.refresh(true);
    }

    /**
     * Same deferred flow as addMatchField for the ignored list; new rows get ABSOLUTE_PATH.
     */
    final void addIgnoredField() {
        ignoredFieldTable.forceFocus();
        this.getShell()
                .getDisplay()
                .asyncExec(() -> {
                            removeEmptyEntries(ignoredFields);
                            final ComparisonField field = new ComparisonField("", FieldPathType.ABSOLUTE_PATH);
                            ignoredFields.add(field);
                            ignoredFieldViewer.refresh(true);
                            ignoredFieldViewer.setSelection(new StructuredSelection(""), true);
                            ignoredFieldViewer.editElement(field, 0);
                 });
    }

    /**
     * Same guard and removal as removeMatchFields, applied to ignoredFields and its viewer.
     */
    final void removeIgnoredFields() {
        final TableItem[] sel = ignoredFieldViewer.getTable().getSelection();
        if (sel == null || sel.length == 0 || !(sel[0].getData() instanceof ComparisonField)) {
            return;
        }
        for (TableItem anItem : sel) {
            final Object currentEntry = anItem.getData();
            ignoredFields.remove(currentEntry);
        }
        ignoredFieldViewer.refresh(true);
    }

    @Override
    protected void afterCreate() {
        // Depends on the editors and labels built in createDialogArea. The shared editor starts
        // with the source filter, so when the checkbox is set, the target's text is shown only
        // once the box is cleared.
        filterEditor.getDocument().set(config.getSource().getFilter());
        sourceFilterEditor.getDocument().set(config.getSource().getFilter());
        targetFilterEditor.getDocument().set(config.getTarget().getFilter());
        // For example, database sales, collection orders and a connection named local give the
        // text "sales.orders (local)".
        sourceLabel.setText(config.getSource().getDatabaseName() + "." + config.getSource().getCollectionName() + " (" + config.getSource().getConnection().getName() + ")");
        targetLabel.setText(config.getTarget().getDatabaseName() + "." + config.getTarget().getCollectionName() + " (" + config.getTarget().getConnection().getName() + ")");

    }

    /**
     * Removes null entries and entries whose fieldName is null or empty, in place. The index
     * advances only when an entry is kept, because a removal shifts later entries left. For
     * example, [a, "", null, b] keeps a, removes "" and then null at the same index, and keeps b,
     * ending as [a, b].
     */
    private static void removeEmptyEntries(final FieldFilter list) {
        int index = 0;
        while (index < list.size()) {
            final ComparisonField entry = list.get(index);
            if (entry == null) {
                list.remove(index);
                continue;
            }
            if (Strings.isNullOrEmpty(entry.fieldName)) {
                list.remove(index);
                continue;
            }

            ++index;
        }
    }

    @Override
    protected void okPressed() {
        // on Mac, move the focus through all tables before the checks run
        if (Platform.isMac()) {
            matchFieldTable.forceFocus();
            compareFieldTable.forceFocus();
            ignoredFieldTable.forceFocus();
        }
        // The checks run in a deferred runnable, after the events queued by the focus changes
        // above.
        this.getShell().getDisplay().asyncExec(() -> {
            // drop empty entries
            removeEmptyEntries(matchFields);
            removeEmptyEntries(compareFields);
            removeEmptyEntries(ignoredFields);

            // Only the editors in use are validated: the shared one when the box is checked,
            // otherwise source and then target. The first failure stops the checks.
            if (sameFilterButton.getSelection()) {
                try {
                    jsonParser.parse(filterEditor.getDocument().get());
                } catch ( final JsonSyntaxException ex ) {
                    MessageDialogs.openInformation(getShell(), "JSON Validation",
                            "Filter query contains invalid JSON:\n" + ex.getMessage() + " at line " + ex.getLine() + ", col " + ex.getColumn());
                    // Index 2 is the Filter tab. The caret is moved to the offset the parser
                    // reported, so the user lands on the error.
                    tabFolder.setSelection(2);
                    filterEditor.setSelection(ex.getOffset(), ex.getOffset());
                    filterEditor.setFocus();
                    // Returning skips super.okPressed, so the dialog stays open. Blank rows
                    // already removed from the working lists stay removed.
                    return;
                }
            }
            else {
                try {
                    jsonParser.parse(sourceFilterEditor.getDocument().get());
                } catch ( final JsonSyntaxException ex ) {
                    MessageDialogs.openInformation(getShell(), "JSON Validation",
                            "Source filter query contains invalid JSON:\n" + ex.getMessage() + " at line " + ex.getLine() + ", col " + ex.getColumn());
                    tabFolder.setSelection(2);
                    sourceFilterEditor.setSelection(ex.getOffset(), ex.getOffset());
                    sourceFilterEditor.setFocus();
                    return;
                }
                try {
                    jsonParser.parse(targetFilterEditor.getDocument().get());
                } catch ( final JsonSyntaxException ex ) {
                    MessageDialogs.openInformation(getShell(), "JSON Validation",
                            "Target filter query contains invalid JSON:\n" + ex.getMessage() + " at line " + ex.getLine() + ", col " + ex.getColumn());
                    tabFolder.setSelection(2);
                    targetFilterEditor.setSelection(ex.getOffset(), ex.getOffset());
                    targetFilterEditor.setFocus();
                    return;
                }
            }
            
            // match fields are required unless matching on '_id'
            if (!matchOnIdButton.getSelection() && matchFields.isEmpty()) {
                MessageDialogs.openInformation(getShell(), "Match Fields", "Please fill out empty match fields." );
                tabFolder.setSelection(0);
                return;
            }
            // At most one of these radios is selected, since they share a group. If none is, the
            // spec's mode is left as it was.
            if (compareAllButton.getSelection()) {
                config.setMode(FieldMode.ALL_FIELDS);
            }
            else if (compareSpecifiedButton.getSelection()) {
                if (compareFields.isEmpty()) {
                    MessageDialogs.openInformation(getShell(), "Comparison Fields", "Please fill out empty comparison fields." );
                    // Index 1 is the Compare tab, which holds both the specified and ignored field
                    // tables.
                    tabFolder.setSelection(1);
                    return;
                }
                config.setMode( FieldMode.SPECIFIC_FIELDS );
            }
            else if ( compareExceptIgnoredButton.getSelection() ){
                if (ignoredFields.isEmpty()) {
                    MessageDialogs.openInformation(getShell(), "Ignored Fields", "Please fill out empty ignored fields." );
                    tabFolder.setSelection(1);
                    return;
                }
                config.setMode( FieldMode.IGNORE_FIELDS );
            }
            // From here on, every check has passed. The dialog's own FieldFilter objects are
            // handed to config, not the copies made from them.
            config.setMatchOnId(matchOnIdButton.getSelection());
            config.setMatchFields(matchFields);
            config.setCompareFields(compareFields);
            config.setIgnoredFields(ignoredFields);
            // With a shared filter both sides get the same text, so the next dialog on this spec
            // starts with the checkbox checked.
            if ( sameFilterButton.getSelection() ) {
                config.getSource().setFilter(filterEditor.getDocument().get());
                config.getTarget().setFilter(filterEditor.getDocument().get());
            }
            else {
                config.getSource().setFilter(sourceFilterEditor.getDocument().get());
                config.getTarget().setFilter(targetFilterEditor.getDocument().get());
            }

            // JFace's okPressed sets the OK return code and closes the dialog; this point is
            // reached only when every check has passed.
            CompareConfigDialog.super.okPressed();
        });
    }

    /**
     * May be called before or after the dialog area exists. The value is stored for tables not yet
     * built, and it is pushed to any editing support already created, skipping null ones.
     */
    public void setFieldProvider(Document2 fieldProvider) {
        this.fieldProvider = fieldProvider;

        if (matchFieldEditingSupport != null)
            matchFieldEditingSupport.setFieldProvider(fieldProvider);
        if (compareFieldEditingSupport != null)
            compareFieldEditingSupport.setFieldProvider(fieldProvider);
        if (ignoredFieldEditingSupport != null)
            ignoredFieldEditingSupport.setFieldProvider(fieldProvider);
    }

    
    /**
     * Editor for the target side's filter, used only while separate filters are shown.
     */
    private EditorPanel targetFilterEditor;

    
    /**
     * Read in okPressed to pick ALL_FIELDS mode, which needs no field list.
     */
    Button compareAllButton;
    
    /**
     * Created in createIgnoredFieldsTable; null until then, which setFieldProvider checks for.
     */
    private FieldCellEditingSupport ignoredFieldEditingSupport;

    
    /**
     * Created in createMatchOnTab; null before that, hence the guard in setFieldProvider.
     */
    private FieldCellEditingSupport matchFieldEditingSupport;

    
    /**
     * Viewer over ignoredFieldTable, refreshed by the add and remove methods after they change
     * ignoredFields.
     */
    private FieldTableViewer ignoredFieldViewer;

    
    /**
     * Created in createCompareFieldsTable; setFieldProvider skips it while it is null.
     */
    private FieldCellEditingSupport compareFieldEditingSupport;

    
    /**
     * Package-visible viewer over matchFieldTable, fed from matchFields through its content
     * provider.
     */
    FieldTableViewer matchFieldViewer;

    
    /**
     * Viewer over compareFieldTable, refreshed after every change to compareFields.
     */
    private FieldTableViewer compareFieldViewer;

    
    /**
     * Read in okPressed: when selected, an empty match list is allowed and the spec's match-on-id
     * flag is set.
     */
    Button matchOnIdButton;
    
    /**
     * Selects SPECIFIC_FIELDS mode in okPressed, which then requires at least one non-blank
     * compare field.
     */
    Button compareSpecifiedButton;
    
    /**
     * Selects IGNORE_FIELDS mode in okPressed, which then requires at least one non-blank ignored
     * field.
     */
    Button compareExceptIgnoredButton;


    
    /**
     * Read by SameFilterToggleListener and by okPressed to choose which editors to validate and
     * save.
     */
    Button sameFilterButton;
    
    EditorPanel filterEditor;// json doc filtering query (for both source and target)
    


}
