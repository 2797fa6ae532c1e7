/*
 * An options page that sets how a CSV file is read and, when validated, writes the choices into
 * the shared ImportOptions. createContent builds the controls from the current settings, so it
 * must run before getValidationError or validatePage, which read those controls. When the
 * delimiter, header flag or skip count change, field names, column types and excluded columns read
 * earlier are cleared. The field names are then read again from the file with a FileCsvReader.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * How a CSV file is parsed: delimiter, quote character, whether the first line holds the field
 * names, and the lines skipped at its start. The choices go into the shared CSV settings.
 */
public abstract class CsvParseOptionsPage extends BasePage {

    /**
     * Paired by index with DELIMITERS, because the combo's selection index picks the delimiter.
     * Both arrays must keep the same order and length.
     */
    private static final String[] DELIMITER_NAMES = { "Comma (,)", "Semicolon (;)", "Tab", "Pipe (|)" };
    private static final char[] DELIMITERS = { ',', ';', '\t', '|' };

    /**
     * Shared with the other import pages. This page reads its initial values from it and writes
     * the chosen ones back.
     */
    protected final ImportOptions settings;
    protected String dataSource;

    private Combo delimiterCombo;
    private Text quoteText;
    private Button headerButton;
    private Spinner skipSpinner;
    private Label sourceLabel;

    protected CsvParseOptionsPage(ImportOptions settings, String title) {
        super(title, title, null);
        this.settings = settings;
        setDescription("Choose how the CSV file is read.");
    }

    /**
     * The file the options are for.
     */
    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
        // The label exists only after createContent. Until then the path is only kept, and it is
        // shown when the label is built.
        if (sourceLabel != null && !sourceLabel.isDisposed()) {
            sourceLabel.setText("File: " + dataSource);
        }
    }

    @Override
    protected void createContent(Composite composite) {
        sourceLabel = new Label(composite, SWT.NONE);
        sourceLabel.setText(dataSource == null ? "" : "File: " + dataSource);
        sourceLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        Composite grid = new Composite(composite, SWT.NONE);
        grid.setLayout(LayoutBuilder.fillDefaults().numColumns(2).spacing(5, 5).create());
        new Label(grid, SWT.NONE).setText("Delimiter:");
        delimiterCombo = new Combo(grid, SWT.READ_ONLY);
        delimiterCombo.setItems(DELIMITER_NAMES);
        // indexOf on the string of the four delimiters finds the stored one. An unknown delimiter
        // gives -1, which max turns into entry 0, comma.
        delimiterCombo.select(Math.max(0, new String(DELIMITERS).indexOf(settings.delimiter)));
        new Label(grid, SWT.NONE).setText("Quote character:");
        quoteText = new Text(grid, SWT.SINGLE | SWT.BORDER);
        quoteText.setTextLimit(1);
        quoteText.setText(String.valueOf(settings.quoteChar));
        new Label(grid, SWT.NONE).setText("Lines to skip:");
        skipSpinner = new Spinner(grid, SWT.BORDER);
        skipSpinner.setMinimum(0);
        skipSpinner.setMaximum(1000);
        skipSpinner.setSelection(settings.skipLines);

        headerButton = new Button(composite, SWT.CHECK);
        headerButton.setText("The first line holds the field names");
        // Checked means the first line is the header, the inverse of noHeader.
        headerButton.setSelection(!settings.noHeader);
        setPageComplete(true);
    }

    @Override
    public String getValidationError() {
        // An empty string means no error. The text limit caps the quote field at one character, so
        // only an empty field fails.
        return quoteText.getText().length() != 1 ? "Please enter a quote character." : "";
    }

    @Override
    public boolean validatePage() {
        boolean valid = super.validatePage();
        if (valid) {
            // An index of -1, meaning nothing is selected, falls back to comma.
            char delimiter = DELIMITERS[Math.max(0, delimiterCombo.getSelectionIndex())];
            boolean noHeader = !headerButton.getSelection();
            // Other parse settings make the field names read before stale.
            if (delimiter != settings.delimiter || noHeader != settings.noHeader || skipSpinner.getSelection() != settings.skipLines) {
                settings.fieldNames = null;
                settings.columnTypes = null;
                settings.excludeColumns = null;
            }
            settings.delimiter = delimiter;
            settings.quoteChar = quoteText.getText().charAt(0);
            settings.noHeader = noHeader;
            settings.skipLines = skipSpinner.getSelection();
            // The next page starts from the field names in the settings and keeps them (and the
            // user's renames) across its reloads, so they are read here when missing.
            if (settings.fieldNames == null && dataSource != null) {
                // init reads the header into the settings. The reader is then closed because no
                // data rows are needed here.
                FileCsvReader header = new FileCsvReader(dataSource, settings);
                header.init();
                try {
                    header.reader.close();
                } catch (java.io.IOException e) {
                    // Only the header was read.
                }
            }
        }
        return valid;
    }
}
