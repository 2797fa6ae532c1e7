/*
 * Builds the CSV page and keeps the choices in one CsvExportOptions object. The same object serves
 * as the schema page's FieldSelector and as the result of createCsvOutput. The delimiter and the
 * header flag are copied from the widgets into it only when validatePage runs.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The CSV export's options page: delimiter and header line. The fields come from the schema page,
 * through getCsvFieldSelector.
 */
public abstract class ExportOptionsPage extends BasePage {

    /**
     * Names and characters are parallel arrays: the combo index picks the character at the same
     * position.
     */
    private static final String[] DELIMITER_NAMES = { "Comma (,)", "Semicolon (;)", "Tab", "Pipe (|)" };
    private static final char[] DELIMITERS = { ',', ';', '\t', '|' };

    private final CsvExportOptions options = new CsvExportOptions();
    private Combo delimiterCombo;
    private Button headerButton;

    protected ExportOptionsPage() {
        super("Set CSV export options", "Set CSV export options", null);
        setDescription("Choose how the CSV file is written.");
    }

    @Override
    protected void createContent(Composite composite) {
        Composite row = new Composite(composite, SWT.NONE);
        row.setLayout(LayoutBuilder.fillDefaults().numColumns(2).spacing(5, 5).create());
        new Label(row, SWT.NONE).setText("Delimiter:");
        delimiterCombo = new Combo(row, SWT.READ_ONLY);
        delimiterCombo.setItems(DELIMITER_NAMES);
        // Comma is shown first, but options.delimiter changes only when validatePage runs.
        delimiterCombo.select(0);

        headerButton = new Button(composite, SWT.CHECK);
        headerButton.setText("Write the field names as the first line");
        // The check box starts from the options' own default for header.
        headerButton.setSelection(options.header);
        setPageComplete(true);
    }

    public FieldSelector getCsvFieldSelector() {
        // The fields chosen on the schema page land in the same object that createCsvOutput
        // returns.
        return options;
    }

    @Override
    public boolean validatePage() {
        // With no selection the index is -1, which Math.max turns into a comma.
        options.delimiter = DELIMITERS[Math.max(0, delimiterCombo.getSelectionIndex())];
        options.header = headerButton.getSelection();
        return super.validatePage();
    }

    public CsvExportOptions createCsvOutput() {
        return options;
    }
}
