/*
 * Builds the table page of the SQL export and keeps every choice in one ExportSettings object,
 * which getSettings and createSqlOutput both return. Check boxes write their flags into the
 * settings as they are clicked. The table name and the target database are copied in only when
 * validatePage runs. The field selector handed to the schema page passes the chosen fields to
 * settings.setFields, together with the wizard's sqlPage result when that is a Document2.
 */
package unnamed;

import com.google.common.base.Strings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The SQL export's table page: table name, target database (DatabaseVersion), whether to drop and
 * create the table, and whether the field-to-column mapping is customised. The fields chosen on
 * the schema page come in through getPreviewFieldSelector, with their types from the scan.
 */
public abstract class ExportDialogContext extends BasePage {

    /**
     * Shared by the widgets' listeners, the field selector and the writer that reads the result;
     * the page never replaces it.
     */
    final ExportSettings settings = new ExportSettings();

    private Text tableText;
    private Combo dialectCombo;

    protected ExportDialogContext() {
        super("SQL Table Settings", "SQL Table Settings", null);
        setDescription("Choose the target database and the table the documents are inserted into.");
    }

    public ExportSettings getSettings() {
        return settings;
    }

    @Override
    protected void createContent(Composite composite) {
        Composite grid = new Composite(composite, SWT.NONE);
        grid.setLayout(LayoutBuilder.fillDefaults().numColumns(2).spacing(5, 5).create());
        grid.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        new Label(grid, SWT.NONE).setText("Target database:");
        dialectCombo = new Combo(grid, SWT.READ_ONLY);
        for (DatabaseVersion version : DatabaseVersion.values()) {
            dialectCombo.add(version.getDisplayName());
        }
        // Selects by ordinal, which works because the combo items were added in
        // DatabaseVersion.values() order.
        dialectCombo.select(settings.dialect.ordinal());
        dialectCombo.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        new Label(grid, SWT.NONE).setText("Table name:");
        tableText = new Text(grid, SWT.SINGLE | SWT.BORDER);
        tableText.setText(Strings.nullToEmpty(settings.tableName));
        tableText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        Button dropButton = new Button(composite, SWT.CHECK);
        dropButton.setText("Drop the table first, if it exists (DROP TABLE)");
        dropButton.setSelection(settings.firstOption);
        dropButton.addSelectionListener(new FirstOptionListener(this, dropButton));

        Button createButton = new Button(composite, SWT.CHECK);
        createButton.setText("Create the table (CREATE TABLE)");
        createButton.setSelection(settings.secondOption);
        createButton.addSelectionListener(new SecondOptionListener(this, createButton));

        Button mappingButton = new Button(composite, SWT.CHECK);
        mappingButton.setText("Customize the mapping of fields to columns");
        mappingButton.setSelection(settings.customMapping);

        Composite mappingOptions = new Composite(composite, SWT.NONE);
        mappingOptions.setLayout(LayoutBuilder.fillDefaults().margins(20, 0).spacing(5, 5).create());
        Button renameButton = new Button(mappingOptions, SWT.CHECK);
        renameButton.setText("Column names");
        renameButton.setSelection(settings.renameColumns);
        // These two flags go into the settings on every click, unlike the table name and the
        // dialect.
        renameButton.addListener(SWT.Selection, e -> settings.renameColumns = renameButton.getSelection());
        Button typesButton = new Button(mappingOptions, SWT.CHECK);
        typesButton.setText("Column types");
        typesButton.setSelection(settings.editTypes);
        typesButton.addListener(SWT.Selection, e -> settings.editTypes = typesButton.getSelection());
        // Both sub-options start enabled only when custom mapping is already on;
        // MappingToggleListener is given both buttons for later toggles.
        renameButton.setEnabled(settings.customMapping);
        typesButton.setEnabled(settings.customMapping);
        mappingButton.addSelectionListener(new MappingToggleListener(this, renameButton, mappingButton, typesButton));

        // The page counts as complete from the start; a missing table name is reported through
        // getValidationError instead.
        setPageComplete(true);
    }

    @Override
    public String getValidationError() {
        // The name is trimmed, so a name of only spaces counts as empty.
        return tableText.getText().trim().isEmpty() ? "Please enter a table name." : null;
    }

    @Override
    public boolean validatePage() {
        // Copies the widget values into the settings before the superclass check, so the settings
        // hold the trimmed name even when validation fails.
        settings.tableName = tableText.getText().trim();
        // With no selection the combo reports -1, which Math.max turns into the first
        // DatabaseVersion.
        settings.dialect = DatabaseVersion.values()[Math.max(0, dialectCombo.getSelectionIndex())];
        return super.validatePage();
    }

    /**
     * Takes the fields chosen on the schema page, typed by the wizard's schema scan.
     */
    public FieldSelector getPreviewFieldSelector() {
        // The schema result is looked up each time fields are passed, not when the selector is
        // created. Outside an ExportWizard, or when sqlPage's result is not a Document2, setFields
        // gets null as its second argument.
        return fields -> settings.setFields(fields,
                getWizard() instanceof ExportWizard && ((ExportWizard) getWizard()).sqlPage.getResult() instanceof Document2
                        ? (Document2) ((ExportWizard) getWizard()).sqlPage.getResult() : null);
    }

    /**
     * Returns the same object as getSettings, with whatever validatePage last copied into it.
     */
    public ExportSettings createSqlOutput() {
        return settings;
    }
}
