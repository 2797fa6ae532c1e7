/*
 * Builds and drives the second CSV-to-JSON wizard page: option widgets that edit the shared
 * ImportOptions, a NatTable listing the named CSV columns with their types and include flags, and
 * a pager over JSON previews of the first rows. Showing the page runs reloadData, which opens a
 * FileCsvReader, derives field names, empty-header flags and detected column types, rebuilds the
 * table and renders the preview. Table edits and the escape option write into settings and then
 * call loadPreviewDocuments, which rereads the rows and formats each one with the QueryRenderer's
 * fragment factory. includedFields pairs each table row with its original CSV column index and
 * links the table arrays back to the per-column settings arrays.
 */
package unnamed;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.text.IDocument;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.edit.config.DefaultEditBindings;
import org.eclipse.nebula.widgets.nattable.edit.config.DefaultEditConfiguration;
import org.eclipse.nebula.widgets.nattable.export.config.DefaultExportBindings;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.grid.cell.AlternatingRowConfigLabelAccumulator;
import org.eclipse.nebula.widgets.nattable.grid.data.DefaultColumnHeaderDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.layer.ColumnHeaderLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.DefaultColumnHeaderDataLayer;
import org.eclipse.nebula.widgets.nattable.hover.HoverLayer;
import org.eclipse.nebula.widgets.nattable.layer.CompositeLayer;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.cell.AggregateConfigLabelAccumulator;
import org.eclipse.nebula.widgets.nattable.layer.cell.ColumnOverrideLabelAccumulator;
import org.eclipse.nebula.widgets.nattable.layer.command.ConfigureScalingCommand;
import org.eclipse.nebula.widgets.nattable.print.config.DefaultPrintBindings;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionModel;
import org.eclipse.nebula.widgets.nattable.selection.config.DefaultSelectionLayerConfiguration;
import org.eclipse.nebula.widgets.nattable.style.theme.ThemeConfiguration;
import org.eclipse.nebula.widgets.nattable.viewport.ViewportLayer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

///
///  2nd page to select JSON options for the CSV to JSON converter (CSVWizard)
///

public class JsonFormatPage extends BasePage {

    /// CSV data source
    private String dataSource;

    /**
     * Only stores the path; runConversion reads it when it opens a new reader, so the change takes
     * effect on the next reloadData.
     */
    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    /// JSON conversion results from the preview rows
    private ArrayList jsonDocuments = null;

    /// Settings from the 1st page
    final ImportOptions settings;

    /// Converter for rows
    private FileCsvReader converter = null;

    /// Preview N rows
    int previewRowCount = 100;

    /// Preview length requested before any shrinking to the rows actually read
    private final int maxPreviewRowCount = previewRowCount;

    /// Container for field table, in order to be able to refresh it if needed
    private Composite tableHolder;

    /// Pointer to the current (last created) table
    private NatTable fieldTable;

    /// Page contains necessary functionality for converting document fragment to JSON
    private final QueryRenderer formatter;

    /// Copy of the header names from the settings
    ArrayList fieldNames;

    /// Currently selected preview index
    private int previewIndex = -1;

    /// Label with the number of the shown document
    private Label documentNumberLabel = null;

    /// Special settings button - we remember it to read it's value
    private Button flattenButton;

    /// Import staus label
    private Label importStatusLabel;

    /// List of included fields
    ArrayList<Pair<String, Integer>> includedFields;

    /// Row height for all tables and lists
    private static final int ROW_HEIGHT = 18;

    /**
     * Default width of each of the three field table columns, set on the body data layer before
     * scaling is configured.
     */
    private static final int COLUMN_WIDTH = 100;

    /**
     * registerColumnOverrides attaches the first three labels to table columns 0, 1 and 2, so
     * configurations can target each column by its label.
     */
    public static String COLUMN_ONE_LABEL = "ColumnOneLabel";
    public static String COLUMN_TWO_LABEL = "ColumnTwoLabel";
    public static String COLUMN_THREE_LABEL = "ColumnThreeLabel";
    public static String EXCLUDED_LABEL = "ExcludedLabel";
    public static String INCLUDED_LABEL = "IncludedLabel";
    public static String NOT_EDITABLE_LABEL = "NotEditable";

    /// Editor showing the JSON preview
    private EditorPanel previewEditor;

    /**
     * The page starts incomplete; createContent marks it complete once all widgets exist.
     */
    public JsonFormatPage(String dataSource, QueryRenderer formatter, ImportOptions settings) {
        super("Step 2 out of 2");

        setTitle("JSON Format");
        setDescription("Choose the options to set the resulting JSON documents.");

        this.dataSource = dataSource;
        this.formatter = formatter;
        this.settings = settings;

        setPageComplete(false);
    }

    /**
     * Uses the caller's title as the page name and sets neither data source, title, description
     * nor completion state; runConversion reads dataSource, so it has to be set through
     * setDataSource before the page is shown.
     */
    public JsonFormatPage(ImportOptions settings, String title, QueryRenderer formatter) {
        super(title);
        this.settings = settings;
        this.formatter = formatter;
    }

    ///
    /// Create parsing options panel
    ///
    private void createParsingOptions(Composite parent) {
        // The three radio buttons and their descriptions share this inner two-column panel, so
        // each radio sits beside its description and SWT treats them as one radio group. The
        // checkboxes below go straight into parent, whose six-column grid puts three
        // checkbox-and-description pairs on a row.
        Composite panel = new Composite(parent, SWT.NONE);

        panel.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).create());
        panel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).span(2, 3).align(SWT.FILL, SWT.FILL).create());

        ////////////////////////////////////////////////////////////////////
        {
            Button importNullBtn = new Button(panel, SWT.RADIO);
            importNullBtn.setText("Import empty fields as Null");
            // Each radio is preselected from settings.emptyFieldMode, and its EmptyModeListener
            // carries the mode that radio stands for.
            importNullBtn.setSelection(settings.emptyFieldMode == EmptyFieldMode.MAKE_NULL);
            importNullBtn.addSelectionListener(new EmptyModeListener(this, EmptyFieldMode.MAKE_NULL));
            Label l = FormHelper.createDescriptionLabel(panel, "Choose this option to include empty values with the value Null.", 200);
            // Reuses the width hint the helper put on the label's own layout data, here 200, while
            // leaving the height to be computed.
            l.setLayoutData(GridDataBuilder.swtDefaults().hint(((org.eclipse.swt.layout.GridData) l.getLayoutData()).widthHint, SWT.DEFAULT).create());
        }

        ////////////////////////////////////////////////////////////////////
        {
            Button importEmptyStringBtn = new Button(panel, SWT.RADIO);
            importEmptyStringBtn.setText("Import empty fields as empty strings");
            importEmptyStringBtn.setSelection(settings.emptyFieldMode == EmptyFieldMode.MAKE_EMPTY_STRING);
            importEmptyStringBtn.addSelectionListener(new EmptyModeListener(this, EmptyFieldMode.MAKE_EMPTY_STRING));
            Label l = FormHelper.createDescriptionLabel(panel, "Choose this option to include empty values as empty strings.", 200);
            l.setLayoutData(GridDataBuilder.swtDefaults().hint(((org.eclipse.swt.layout.GridData) l.getLayoutData()).widthHint, SWT.DEFAULT).create());
        }

        ////////////////////////////////////////////////////////////////////
        {
            Button excludeBtn = new Button(panel, SWT.RADIO);
            excludeBtn.setText("Don't include empty fields");
            excludeBtn.setSelection(settings.emptyFieldMode == EmptyFieldMode.EXCLUDE);
            excludeBtn.addSelectionListener(new EmptyModeListener(this, EmptyFieldMode.EXCLUDE));
            Label l = FormHelper.createDescriptionLabel(panel,"Choose this option to exclude empty values.", 200);
            l.setLayoutData(GridDataBuilder.swtDefaults().hint(((org.eclipse.swt.layout.GridData) l.getLayoutData()).widthHint, SWT.DEFAULT).create());
        }

        ////////////////////////////////////////////////////////////////////
        {
            Button escapeControlCharactersButton = new Button(parent, SWT.CHECK);
            escapeControlCharactersButton.setText("Escape control characters in strings (with \\)");
            // The checkbox is worded positively, so it shows the inverse of disableEscaping;
            // EscapeOptionListener applies the same inversion when the box changes.
            escapeControlCharactersButton.setSelection(!settings.disableEscaping);
            escapeControlCharactersButton.addSelectionListener(new EscapeOptionListener(this, escapeControlCharactersButton));
            escapeControlCharactersButton.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

            // The delimiter is read once, when the panel is built, and embedded in the description
            // text.
            Label l = FormHelper.createDescriptionLabel(parent,"Control characters \\r, \\n, delimiter (" + settings.delimiter + ") escape (\\) will be prepended with \\", 200);
            l.setLayoutData(GridDataBuilder.swtDefaults().hint(((org.eclipse.swt.layout.GridData) l.getLayoutData()).widthHint, SWT.DEFAULT).grab(true, true).create());
        }

        ////////////////////////////////////////////////////////////////////
        {
            Button trimLeadingSpacesButton = new Button(parent, SWT.CHECK);
            trimLeadingSpacesButton.setText("Trim leading spaces");
            // createContent sets trimLeadingSpaces and trimTrailingSpaces to true before this
            // panel is built, so both trim boxes start ticked.
            trimLeadingSpacesButton.setSelection(settings.trimLeadingSpaces);
            trimLeadingSpacesButton.addSelectionListener(new TrimLeadingListener(this, trimLeadingSpacesButton));
            trimLeadingSpacesButton.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

            Label l = FormHelper.createDescriptionLabel(parent,"Ignore spaces at the beginning of the fields.", 200);
            l.setLayoutData(GridDataBuilder.swtDefaults().hint(((org.eclipse.swt.layout.GridData) l.getLayoutData()).widthHint, SWT.DEFAULT).grab(true, true).create());
        }

        ////////////////////////////////////////////////////////////////////
        {
            Button inferButton = new Button(parent, SWT.CHECK);
            inferButton.setText("Don't infer document structure");
            // Starts unticked whatever the settings hold; loadPreviewDocuments may tick it later
            // through flattenButton when it switches the reader to underscores.
            inferButton.setSelection(false);
            inferButton.addSelectionListener(new InferStructureListener(this, inferButton));
            inferButton.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
            flattenButton = inferButton;

            Label l = FormHelper.createDescriptionLabel(parent,"By default dots (.) in header names are interpreted as embedded documents. Choose this option to replace all dots with underscore (_) and make all documents flat.", 200);
            l.setLayoutData(GridDataBuilder.swtDefaults().hint(((org.eclipse.swt.layout.GridData) l.getLayoutData()).widthHint, SWT.DEFAULT).grab(true, true).create());
        }

        ////////////////////////////////////////////////////////////////////
        {
            Button trailingSpacesButton = new Button(parent, SWT.CHECK);
            trailingSpacesButton.setText("Trim trailing spaces");
            trailingSpacesButton.setSelection(settings.trimTrailingSpaces);
            trailingSpacesButton.addSelectionListener(new TrimTrailingListener(this, trailingSpacesButton));
            trailingSpacesButton.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

            Label l = FormHelper.createDescriptionLabel(parent,"Ignore spaces at the end of the fields.", 200);
            l.setLayoutData(GridDataBuilder.swtDefaults().hint(((org.eclipse.swt.layout.GridData) l.getLayoutData()).widthHint, SWT.DEFAULT).grab(true, true).create());
        }

        ////////////////////////////////////////////////////////////////////
        {
            Button arrayDetectButton = new Button(parent, SWT.CHECK);
            arrayDetectButton.setText("Don't detect arrays");
            // Starts unticked whatever the settings hold; ArrayDetectListener receives the button
            // so it can read the box state.
            arrayDetectButton.setSelection(false);
            arrayDetectButton.addSelectionListener(new ArrayDetectListener(this, arrayDetectButton));
            arrayDetectButton.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

            Label l = FormHelper.createDescriptionLabel(parent,"Header names such as arr.0 , arr.1, arr.2 etc. are detected as part of an array arr: [ ... ]. Choose this option to disable array detection.", 400);
            // The last description, twice as wide as the others, takes the rest of its row.
            l.setLayoutData(GridDataBuilder.swtDefaults().hint(((org.eclipse.swt.layout.GridData) l.getLayoutData()).widthHint, SWT.DEFAULT).grab(true, true).span(3, 1).create());
        }
    }

    ///
    /// Page layout: three equal columns
    ///
    @Override
    protected GridLayoutBuilder getLayoutBuilder() {
        // Three equal columns: the parsing options, the separator and the sash form each span 3
        // and so take the full width.
        return GridLayoutBuilder.swtDefaults().numColumns(3).equalWidth(true).margins(10, 10).spacing(10, 10);
    }

    ///
    /// Build the page content
    ///
    @Override
    protected void createContent(Composite mainPanel) {
        getShell().setMinimumSize(WidgetUtils.scaleWidth(800), WidgetUtils.scaleHeight(600));

        mainPanel.setLayoutData(
            GridDataBuilder
                .swtDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, true).minSize(600, 175)
                .create());

        ////////////////////////////////////////////////////////////////////
        this.settings.trimLeadingSpaces = true;
        // Both trim options are forced on before createParsingOptions reads them, so each newly
        // built page starts with trimming enabled and its checkboxes ticked, whatever the settings
        // held.
        this.settings.trimTrailingSpaces = true;

        ///
        /// Create the parsing panel
        ///
        Composite parsingOptions = new Composite(mainPanel, SWT.NONE);
        parsingOptions.setLayoutData(GridDataBuilder.fillDefaults().span(3, 1).grab(true, false).create());
        // Six columns hold three checkbox-and-description pairs per row; the radio panel created
        // in createParsingOptions spans two columns and three rows.
        parsingOptions.setLayout(FormHelper.gridLayout(6));

        createParsingOptions(parsingOptions);

        ////////////////////////////////////////////////////////////////////
        new Label(mainPanel, SWT.SEPARATOR | SWT.HORIZONTAL)
            .setLayoutData(
                GridDataBuilder
                    .fillDefaults()
                    .align(SWT.FILL, SWT.CENTER)
                    .grab(true, false)
                    .span(3, 1)
                    .hint(-1, 16)
                    .create());

        ///
        /// Create sash form
        ///
        ConnectionNode2 sashForm = new ConnectionNode2(mainPanel, SWT.HORIZONTAL);
        sashForm.setLayoutData(
            GridDataBuilder
                .fillDefaults().align(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .span(3, 1)
                .create());

        ///
        /// In the left, place the part to select fields and their names
        ///

        Composite fieldNamePanel = sashForm;
        // The import panel is created before the preview panel, so it comes first in the sash
        // form.
        createImportPanel(fieldNamePanel);

        //
        // On the right, place the JSON document output
        //
        Composite rightPanel = sashForm;
        createPreviewPanel(rightPanel);

        // The page becomes complete as soon as its widgets exist; the data itself is loaded later,
        // when setVisible(true) calls reloadData.
        setPageComplete(true);
        // Lays out the parent and all descendants so the newly added widgets get their sizes.
        mainPanel.getParent().layout(true, true);
    }

    ///
    /// Create a helper class for converting CSV into JSON
    ///
    private void runConversion() {
        // Replaces the page's reader with a new FileCsvReader on dataSource that uses the shared
        // settings, then reads up to previewRowCount rows as a probe.
        String uri = dataSource;

        try {
            // Saved before the reader is built; the assignment after the read puts this list back
            // into settings.fieldNames, replacing whatever was assigned there during init or
            // reading.
            ArrayList<String> prevNames = (ArrayList<String>)settings.fieldNames;

            converter = new FileCsvReader(uri, settings);
            converter.init();

            try {
                // A RuntimeException from the probe read does not fail the page: the reader is
                // reopened in raw mode and the exception message is stored on it.
                converter.readRows(previewRowCount);
            } catch (RuntimeException es) {
                converter.reopenRawMode();
                // Switch to raw mode
                converter.setErrorMessage(es.getMessage());
            }
            settings.fieldNames = prevNames;
        } catch (Exception ioe) {
            // The IOException is rethrown unchecked; setVisible logs it.
            if (ioe instanceof IOException) {
                throw new UncheckedIOException((IOException) ioe);
            }
            // Any other checked exception is wrapped in a plain RuntimeException, which setVisible
            // does not catch.
            throw new RuntimeException(ioe);
        }
    }

    ///
    /// Reset and reload the data from the data source
    /// @throws IOException 
    ///
    final void reloadData() throws IOException {
        // Restores the requested preview length first, because computeColumnValues may have shrunk
        // previewRowCount to the row count of the previous read.
        previewRowCount = maxPreviewRowCount;
        // The order matters: runConversion creates the reader every later step uses, prepareFields
        // sets fieldNames and includedFields that computeColumnValues and rebuildFieldTable read,
        // and loadPreviewDocuments uses the previewRowCount that computeColumnValues may have
        // lowered.
        runConversion();
        prepareFields();
        computeColumnValues();
        rebuildFieldTable();
        loadPreviewDocuments(previewRowCount);
    }

    ///
    /// Initialize the global values of the column names and column types
    ///
    private void prepareFields() {
        try {
            // Rewinds the reader after runConversion's probe read; on failure the error is only
            // logged and the method returns before any field state is changed.
            converter.rewind();
        } catch (IOException e) {
            Logger.error(e);
            return;
        }

        // Initialize the field names
        assert (settings.fieldNames != null);
        // fieldNames is a separate copy of settings.fieldNames; its size is the length the
        // per-column arrays excludeColumns, columnTypes and emptyHeaders must have.
        fieldNames = new ArrayList(settings.fieldNames);

        // Initialize the include flags, for now, consider all the fields included
        if(settings.excludeColumns == null || settings.excludeColumns.length != fieldNames.size()) {
            // An array of the wrong length is replaced, not resized, so all earlier exclusions are
            // dropped whenever the column count changes; an array of matching length is kept as it
            // is.
            settings.excludeColumns = new Boolean[fieldNames.size()];
            Arrays.fill(settings.excludeColumns, false);
        }

        // If the given types array length does not match the number of 
        // fields, reinitialize all the types to be STRING     
        if (settings.columnTypes == null ||
            settings.columnTypes.length != fieldNames.size()) {
            settings.columnTypes = new ValueType[fieldNames.size()];
            Arrays.fill(settings.columnTypes, ValueType.STRING);
        }

        // Flags of the columns without a header name
        if(settings.emptyHeaders == null || settings.emptyHeaders.length != settings.fieldNames.size()) {
            settings.emptyHeaders = new Boolean[fieldNames.size()];
            Arrays.fill(settings.emptyHeaders, false);
        }

        // Detect what headers are empty and included
        Pair<ArrayList, Boolean[]> nonEmptyFields = splitNonEmptyFields(converter.getFieldNames());
        // splitNonEmptyFields returns null only when the reader reports no field names; in that
        // case includedFields and emptyHeaders keep their previous values.
        if (nonEmptyFields != null) {
            // Example: headers a, empty and c give includedFields (a,0), (c,2) and emptyHeaders
            // false, true, false.
            includedFields = nonEmptyFields.getFirst();
            settings.emptyHeaders = nonEmptyFields.getSecond();
        }

        // Named columns are compared with all columns, so the note appears only when at least one
        // header is empty; prepareFields does not set the label back when every header has a name.
        if (includedFields.size() != settings.fieldNames.size()) {
            importStatusLabel.setText("Import fields. Columns without name ignored.");
        }
    }

    ///
    /// Split the headers into the non-empty names with their column index and the flags of the empty ones
    ///
    private Pair splitNonEmptyFields(List<String> list) {
        // A null list yields null, which prepareFields takes as a sign to keep its previous field
        // state.
        if (list == null) {
            return null;
        }

        ArrayList<Pair<String, Integer>> elements = new ArrayList<>();
        Boolean[] include = new Boolean[list.size()];
        Arrays.fill(include, false);

        // Empty names are flagged true in the array and left out of the list; every other name is
        // kept with its original index, so the list follows column order.
        for(int i = 0; i < list.size(); ++i) {
            if (list.get(i).isEmpty()) {
                include[i] = true;
            } else {
                elements.add(
                    new Pair<String, Integer>(list.get(i),
                        i));
                
            }
        }

        // The flag array has one entry per header; the list has one entry per named header.
        Pair<ArrayList, Boolean[]> kv = new Pair<ArrayList, Boolean[]>(elements, include);
        return kv;
    }

    ///
    /// Create the panel holding the field table
    ///
    private void createImportPanel(Composite sashForm) {
        // The status label sits above tableHolder; the holder outlives each table, so
        // rebuildFieldTable can dispose of the NatTable and create a new one inside it.
        Composite importPanel = new Composite(sashForm, SWT.NONE);
        importPanel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        importPanel.setLayout(FormHelper.gridLayout(1));

        importStatusLabel = new Label(importPanel, SWT.LEFT);
        importStatusLabel.setText("Import options");
        importStatusLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, 
            SWT.FILL).grab(true, false).create());

        tableHolder = new Composite(importPanel, SWT.NONE);
        tableHolder.setLayoutData(GridDataBuilder.fillDefaults()
            .grab(true, true).indent(0, 5).create());
    }

    ///
    /// Rebuild the table to reflect the currently computed global values for column names and values
    ///
    private void rebuildFieldTable() {

        // The previous table is disposed before its replacement is created in the same holder, so
        // the holder does not end up with two tables.
        if (fieldTable != null) {
            fieldTable.dispose();
        }

        // Rebuild the table
        Boolean[] includeFlags = new Boolean[includedFields.size()];
        ValueType[] includedTypes = new ValueType[includedFields.size()];
        ArrayList includedNames = new ArrayList();

        // Table row i maps to the original column p.getSecond(). For example, (c,2) at row 1 reads
        // excludeColumns[2]. The copied flags mean exclusion.
        for (int i = 0; i < includedFields.size(); ++i) {
            Pair<String, Integer> p = (Pair)includedFields.get(i);
            int idx = p.getSecond();
            includeFlags[i] = settings.excludeColumns[idx];
            includedTypes[i] = settings.columnTypes[idx];
            includedNames.add(p.getFirst());
        }

        // All three arrays are sized by includedFields, so their lengths always agree; the data
        // provider edits them in place and copies them back through applyIncludeFlags and
        // applyColumnTypes.
        fieldTable = createFieldTable(tableHolder, includedNames, includedTypes, includeFlags);
    }

    /// Perform column type check on the preview data
    /// If the column types do not match the fields, null will be returned
    /// Otherwise a pair with the number of successful and failed column type
    /// conversions will be returned like {12, 6}
    /// @throws IOException 
    ///
    final Pair countConversionResults(int column) throws IOException {
        // Rereads the preview rows from the start on each call, so the counts reflect the current
        // previewRowCount and reader options; the reader from runConversion has to exist already.
        converter.rewind();
        List<List> table = converter.readRows(previewRowCount);
        
        // The length check uses fieldNames from prepareFields; a mismatch yields null, which
        // FieldTableDataProvider turns into an IllegalStateException.
        if(settings.columnTypes == null ||
            fieldNames == null ||
            settings.columnTypes.length != fieldNames.size()) {
            return null;
        }
        
        int okCount = 0;
        int nokCount = 0;
        
        for (int row = 0; row < table.size(); ++row) {
            List<String> val = (List<String>) table.get(row);
            // A row too short to hold the column, or a column at or beyond the header count, is
            // skipped and counted in neither total.
            if(column >= fieldNames.size() || (column >= val.size())) {
                continue;
            } else {
                String rawValue = val.get(column);
                assert (column < settings.columnTypes.length);
                ValueType vt = settings.columnTypes[column];
                // A value fails only when it is non-empty and parseTyped reports a type other than
                // the configured one, so empty values count as successes. Example: rows holding a,
                // an empty value and b, where a parses to the configured type and b does not, give
                // {2, 1}.
                if (!vt.equals(CsvDocumentReader.parseTyped(vt, rawValue).getFirst())
                    && !rawValue.isEmpty()) {
                    ++nokCount;
                } else {
                    ++okCount;
                }
            }
        }
        return new Pair<Integer, Integer>(okCount, nokCount);
    }

    ///
    /// We need to clear values and recompute value types
    ///
    private void computeColumnValues() throws IOException {
        converter.rewind();
        // headers holds the rows that were read, one list of raw strings per row.
        List headers = converter.readRows(previewRowCount);

        // There are fewer rows than the preview length
        if (headers.size() != previewRowCount) {
            // Example: asking for 100 rows from a file with 37 sets previewRowCount to 37, which
            // then limits forward navigation, conversion counts and preview loads until reloadData
            // restores 100.
            previewRowCount = headers.size();

        }
        // Makes sure the array matches fieldNames before the loop at the end writes one detected
        // type per column into it.
        if (settings.columnTypes == null || settings.columnTypes.length != fieldNames.size()) {
            settings.columnTypes = new ValueType[fieldNames.size()];
            Arrays.fill(settings.columnTypes, ValueType.STRING);
        }

        // Now do the column type conversion
        ArrayList<ArrayList<String>> tables = new ArrayList<ArrayList<String>>(fieldNames.size());
        for(int column = 0; column < fieldNames.size(); ++column) {
            tables.add(new ArrayList<String>(previewRowCount));
        }
        // Collect the values of each column
        for (int row = 0; row < headers.size(); ++row) {
            List<String> val = (List<String>) headers.get(row);
            // A row shorter than the header count adds nothing to its missing columns, so those
            // value lists end up shorter than the number of rows.
            for (int column = 0; column < fieldNames.size() && column < val.size(); ++column) {
                String rawValue = val.get(column);
                tables.get(column).add(rawValue);
            }
        }

        for (int column = 0; column < fieldNames.size(); ++column) {
            // The detected type of every column overwrites settings.columnTypes, so types chosen
            // earlier in the table are replaced on each reload.
            settings.columnTypes[column] = CsvDocumentReader.detectColumnType(
                (String[])
                    tables.get(column).toArray(
                        new String[tables.get(column).size()]
                    )
            );
        }
    }

    ///
    /// Create the JSON sample table viewer
    ///

    private void createPreviewPanel(Composite rightPanel) {
        // The preview side is a five-cell toolbar row (title, "Document number:", back button,
        // number label, forward button) above the JSON editor.
        Composite constraintPanel = new Composite(rightPanel, SWT.NONE);
        constraintPanel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        constraintPanel.setLayout(FormHelper.gridLayout(1));

        ///
        /// Compute the top title and navigation buttons
        ///
        Composite mainToolBar = new Composite(constraintPanel, SWT.NONE);
        mainToolBar.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
        mainToolBar.setLayout(FormHelper.gridLayout(5));

        Label id = new Label(mainToolBar, SWT.LEFT);
        id.setText("JSON output preview");
        id.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());

        ///
        /// Document number panel
        ///
        Label dn = new Label(mainToolBar, SWT.TRAIL);
        dn.setText("Document number: ");
        dn.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());

        ///
        /// Navigation icons
        ///
        addNavButton(
            mainToolBar,
            true,
            () -> {
                // Back stops at the first document; showCurrentDocument redraws even when the
                // index did not move.
                if (previewIndex > 0) {
                    --previewIndex;
                }
                showCurrentDocument();
                return null;
        });

        ///
        /// Document index
        ///
        documentNumberLabel = new Label(mainToolBar, SWT.DRAG | SWT.SHADOW_OUT);
        documentNumberLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).create());
        // This text is replaced on the first showCurrentDocument call.
        documentNumberLabel.setText("WWW");
        documentNumberLabel.setAlignment(SWT.CENTER);

        ///
        /// Forward
        ///
        addNavButton(
            mainToolBar,
            false,
            () -> {
                // Forward stops at previewRowCount - 1; an index that lies past the documents
                // actually loaded is set back to the first one by showCurrentDocument.
                if (previewIndex < previewRowCount - 1) {
                    ++previewIndex;
                }
                showCurrentDocument();
                return null;
        });

        previewEditor = new EditorPanel(constraintPanel, SWT.BORDER, 21, null);
        previewEditor.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
    }

    ///
    /// Reload in the viewer available documents
    ///
    final void loadPreviewDocuments(int previewLength) {
        try {
            // Only the named columns are checked; this local list shadows the fieldNames field.
            List<String> fieldNames = (List<String>)includedFields.stream().map(f -> f.getFirst()).collect(Collectors.toList());

            // When dots still mean nesting and the names fail FileCsvReader.isValidFieldNames, the
            // page switches to flat mode itself: it sets dotsAsUnderscores on the reader's
            // options, ticks the matching checkbox and reinitializes the reader before reading
            // documents.
            if (!converter.options.dotsAsUnderscores && !FileCsvReader.isValidFieldNames(fieldNames)) {
                Dialogs.openInformation(getShell(), "Warning", "Field names do not correspond to a valid JSON, therefore we make all documents flat and replace dots with underscore");
                converter.options.dotsAsUnderscores = true;
                flattenButton.setSelection(true);
                converter.reinitialize();
            }

            // A fresh list on each call keeps documents from an earlier load out of the new
            // preview; previewLength caps how many documents are read.
            jsonDocuments = new ArrayList();

            converter.rewind();
            /// Now fill in the viewer by using the information precomputed on the 1st page
            converter.readDocuments(previewLength).forEach(row -> jsonDocuments.add(
                formatter.getFragmentFactory().createFragment(row).text
            ));

            // previewIndex is kept across reloads; showCurrentDocument resets it to the first
            // document when it lies outside the new list.
            showCurrentDocument();

        } catch (Exception e1) {
            // Any failure is logged by its message only, with no stack trace, and the editor keeps
            // the text it last showed.
            Logger.error(e1.getMessage());
        }
    }

    ///
    /// Show the tree fragment at the index specified by previewIndex field
    ///
    private void showCurrentDocument() {

        // The label is cleared first so it stays empty when there is no editor or no document
        // list.
        documentNumberLabel.setText("");
        if (previewEditor == null || jsonDocuments == null) {
            return;
        }

        IDocument doc = previewEditor.getDocument();

        Integer displayedIndex = 1;
        // An index outside the loaded documents, including the initial -1, is reset to 0 and shown
        // as number 1; otherwise the shown number is the index plus one, so index 4 shows 5.
        if (previewIndex >= 0 && previewIndex < jsonDocuments.size()) {
            displayedIndex = previewIndex + 1;
        } else {
            previewIndex = displayedIndex - 1;
        }

        // With no documents the editor is emptied and the label left blank, although the index has
        // already been set to 0.
        if (jsonDocuments.size() > 0) {
            doc.set((String)jsonDocuments.get(previewIndex));
        } else {
            doc.set("");
        }

        if (jsonDocuments.size() > 0) {
            documentNumberLabel.setText(displayedIndex.toString());
        } else {
            documentNumberLabel.setText("");
        }
    }

    ///
    /// Add navigation picture, left for navIsBack == true, right if it's false
    ///
    private static void addNavButton(Composite mainToolBar, boolean navIsBack, Supplier onDocPreview) {
        // Each button sits in its own flat toolbar aligned right in its grid cell; both suppliers
        // passed in by createPreviewPanel return null.
        ToolBar tb = new ToolBar(mainToolBar, SWT.FLAT);
        tb.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.RIGHT, SWT.CENTER).create());

        ToolItem ti = new ToolItem(tb, SWT.PUSH);
        if (navIsBack) {
            ti.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/arrow_left_tz.png"));
        } else {
            ti.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/arrow_right_tz.png"));
        }

        ti.addSelectionListener(new NavigateListener(onDocPreview));
    }

    @Override
    public void setVisible(boolean visible) {
        // Each time the page is shown, all data is reloaded from the source with the current
        // settings. IO errors, plain or wrapped by runConversion, are logged and the page is still
        // shown; other runtime exceptions from reloadData propagate.
        if (visible) {
            try {
                reloadData();
            } catch (IOException ioe) {
                Logger.error("Failed to load 2nd CSVWizard page", ioe);
            } catch (UncheckedIOException ioe) {
                Logger.error("Failed to load 2nd CSVWizard page", ioe.getCause());
            }
        }
        
        super.setVisible(visible);
    }

    ///
    /// Write the include flags of the listed columns back to the settings
    ///
    void applyIncludeFlags(ImportOptions settings, Boolean[] inc, ArrayList pairs) {
        // The settings argument is read only by the asserts; the writes go to this page's own
        // settings field.
        assert (inc.length == pairs.size());
        assert (settings != null
            && settings.excludeColumns != null
            && settings.excludeColumns.length >= inc.length);

        // These are include arrays for only included columns, pairs[i].second gives the matching column index
        for (int i = 0; i < inc.length; ++i) {
            Boolean inclusionFlag = inc[i];
            int columnIdx = (Integer) ((Pair) pairs.get(i)).getSecond();

            assert (columnIdx < this.settings.excludeColumns.length);
            // Example: flags false, true with pairs (a,0), (c,2) set excludeColumns[0] to false
            // and excludeColumns[2] to true, and leave column 1, the empty header, unchanged.
            this.settings.excludeColumns[columnIdx] = inclusionFlag;
        }
    }

    /**
     * Uses the same index mapping as applyIncludeFlags: the i-th table type lands in
     * settings.columnTypes at the original column of pairs[i], so columns missing from the table
     * keep their types.
     */
    void applyColumnTypes(ImportOptions settings, ValueType[] columnTypes, ArrayList pairs) {
        assert (columnTypes.length == pairs.size());
        assert (settings != null
            && settings.columnTypes != null
            && settings.columnTypes.length >= columnTypes.length);

        // These are type arrays for only included columns, pairs[i].second gives the matching column index
        for (int i = 0; i < columnTypes.length; ++i) {
            ValueType vt = columnTypes[i];
            int columnIdx = (Integer) ((Pair)pairs.get(i)).getSecond();

            assert (columnIdx < this.settings.columnTypes.length);
            this.settings.columnTypes[columnIdx] = vt;
        }
    }

    ///
    /// This method creates and sets up the natTable tree grid.
    ///
    private NatTable createFieldTable(
        Composite composite, 
        ArrayList<String> headers, 
        ValueType[] types, 
        Boolean[] users) {
        
        // Returns null and builds nothing when the three arrays differ in length.
        if (headers.size() != types.length || types.length != users.length) {
            return null;
        }
        
        // The holder gets a fresh fill layout each time a table is rebuilt.
        composite.setLayout(GridLayoutBuilder.fillDefaults().create());

        /// Name/Type model for the table viewer
        FieldTableDataProvider ttdp = new FieldTableDataProvider(this, headers, types, users);

        // The data provider holds the arrays passed in, so cell edits change them directly.
        final DataLayer bodyDataLayer = new DataLayer(ttdp);
        bodyDataLayer.setDefaultRowHeight(ROW_HEIGHT);
        bodyDataLayer.setDefaultColumnWidth(COLUMN_WIDTH);

        /// body
        HoverLayer hoverLayer = new HoverLayer(bodyDataLayer);
        /// non-modifiable
        final SelectionLayer selectionLayer = new SelectionLayer(hoverLayer, false);
        // Selection is limited to one cell at a time; the viewport layer built on top of it
        // scrolls the body.
        SelectionModel sm = new SelectionModel(selectionLayer);
        sm.setMultipleSelectionAllowed(false);
        selectionLayer.setSelectionModel(sm);
        selectionLayer.addConfiguration(new DefaultSelectionLayerConfiguration());
        selectionLayer.setLayerPainter(new PlainLayerPainter());
        final ViewportLayer viewportLayer = new ViewportLayer(selectionLayer);

        // The include label accumulator gets the same users array that the data provider edits.
        final IncludeLabelAccumulator colorProvider = new IncludeLabelAccumulator(this, users);
        ColumnOverrideLabelAccumulator columnLabelAccumulator = new ColumnOverrideLabelAccumulator(bodyDataLayer);
        AggregateConfigLabelAccumulator alc = new AggregateConfigLabelAccumulator();

        // Labels from the three accumulators are combined for each cell: the per-column labels,
        // the ones from IncludeLabelAccumulator, and odd and even row labels.
        alc.add(columnLabelAccumulator);
        alc.add(colorProvider);
        alc.add(new AlternatingRowConfigLabelAccumulator(bodyDataLayer));

        bodyDataLayer.setConfigLabelAccumulator(alc);

        /// Header
        final DefaultColumnHeaderDataProvider defaultColumnHeaderDataProvider = new DefaultColumnHeaderDataProvider(new String[]{
            "Field Name",
            "Type",
            "Include"
        });

        DataLayer columnHeaderDataLayer = new DefaultColumnHeaderDataLayer(defaultColumnHeaderDataProvider);
        columnHeaderDataLayer.setDefaultRowHeight(ROW_HEIGHT);

        HoverLayer colHoverLayer = new HoverLayer(columnHeaderDataLayer, false);
        // The header layer is tied to the body viewport and selection layer so header columns stay
        // aligned with body columns when scrolling.
        ColumnHeaderLayer columnHeaderLayer = new ColumnHeaderLayer(colHoverLayer, viewportLayer, selectionLayer, false);
        HeaderConfiguration hc = new HeaderConfiguration(this, colHoverLayer);
        columnHeaderLayer.addConfiguration(hc);

        // One column and two rows: the header sits in row 0, the body in row 1.
        CompositeLayer compositeLayer = new CompositeLayer(1, 2);
        compositeLayer.setChildLayer(GridRegion.COLUMN_HEADER, columnHeaderLayer, 0, 0);
        compositeLayer.setChildLayer(GridRegion.BODY, viewportLayer, 0, 1);

        compositeLayer.addConfiguration(new DefaultExportBindings());
        compositeLayer.addConfiguration(new DefaultPrintBindings());
        compositeLayer.addConfiguration(new DefaultEditBindings());
        compositeLayer.addConfiguration(new DefaultEditConfiguration());

        // The last argument turns off NatTable's automatic configuration, so every
        // addConfiguration call has to come before the configure() call below.
        final NatTable natTable = new NatTable(composite, SWT.DOUBLE_BUFFERED | SWT.NO_REDRAW_RESIZE | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL, compositeLayer, false);
        natTable.addConfiguration(new StyleConfiguration());
        natTable.addConfiguration(new TableConfiguration(this));
        natTable.doCommand(new ConfigureScalingCommand(new ScaleWidthProvider(this), new ScaleHeightProvider(this)));
        natTable.configure();

        natTable.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        natTable.getParent().redraw();
        // The extra layout is queued on the display thread, so it runs after the table has been
        // added and configured.
        natTable.getDisplay().asyncExec(() -> natTable.getParent().layout(true, true));

        ThemeConfiguration configuration = new DefaultTheme();
        configuration.addThemeExtension(new ThemeExtensionA(this));
        configuration.addThemeExtension(new ThemeExtensionB(this));

        natTable.setTheme(configuration);
        natTable.setLayerPainter(new CustomLayerPainter(natTable, ROW_HEIGHT));
        natTable.setBackground(new DefaultTheme().getTableBackground());

        ///
        /// Apply custom label
        ///
        registerColumnOverrides(columnLabelAccumulator);
        return natTable;
    }

    ///
    /// Register columns (field name, field type, not editable)
    ///
    private void registerColumnOverrides(ColumnOverrideLabelAccumulator columnLabelAccumulator) {
        /// 1
        columnLabelAccumulator.registerColumnOverrides(0, COLUMN_ONE_LABEL);
        /// 2
        columnLabelAccumulator.registerColumnOverrides(1, COLUMN_TWO_LABEL);
        /// 3
        columnLabelAccumulator.registerColumnOverrides(2, COLUMN_THREE_LABEL);
    }
}
