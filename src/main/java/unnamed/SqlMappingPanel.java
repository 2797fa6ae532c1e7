/*
 * Builds an info label and a four-column table over the export settings' column mappings, and
 * edits the mapping objects in place. Each editable column checks settings.customMapping on every
 * edit attempt. The name column also needs renameColumns and the type column editTypes, so
 * changing these flags takes effect without a rebuild. refresh rereads the table name, the dialect
 * and the mapping list from the settings. The constructor calls it once after all columns exist.
 */
package unnamed;

import java.util.Arrays;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The table of the SQL export's columns: for each field, whether it is exported, its column name
 * and its SQL type. With a custom mapping the names and types can be edited as the settings allow.
 */
public class SqlMappingPanel {

    /**
     * Built from ColumnType.values() in declaration order, so a combo index equals the type's
     * ordinal; getValue and setValue of the type column depend on this.
     */
    private static final String[] TYPE_NAMES = Arrays.stream(ColumnType.values()).map(Enum::name).toArray(String[]::new);

    private final ExportSettings settings;
    private final Label infoLabel;
    private final TableViewer viewer;

    public SqlMappingPanel(Composite parent, ExportSettings settings) {
        this.settings = settings;
        infoLabel = new Label(parent, SWT.WRAP);
        infoLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        viewer = new TableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION);
        viewer.getTable().setHeaderVisible(true);
        viewer.getTable().setLinesVisible(true);
        viewer.getTable().setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        viewer.setContentProvider(ArrayContentProvider.getInstance());

        // Shows yes or no; a check box editor toggles the flag, and only while customMapping is
        // on.
        column("Export", 60, m -> m.included ? "yes" : "no", new Editing(viewer) {
            @Override
            protected CellEditor getCellEditor(Object element) {
                return new CheckboxCellEditor(viewer.getTable());
            }

            @Override
            protected boolean canEdit(Object element) {
                return settings.customMapping;
            }

            @Override
            protected Object getValue(Object element) {
                return ((ExportSettings.ColumnMapping) element).included;
            }

            // Writes straight into the mapping object held by the settings, then redraws only that
            // row.
            @Override
            protected void setValue(Object element, Object value) {
                ((ExportSettings.ColumnMapping) element).included = (Boolean) value;
                viewer.update(element, null);
            }
        });
        // No editor is passed, so the source field name cannot be changed.
        column("Field", 200, m -> m.field, null);
        column("Column", 200, m -> m.column, new Editing(viewer) {
            @Override
            protected CellEditor getCellEditor(Object element) {
                return new TextCellEditor(viewer.getTable());
            }

            @Override
            protected boolean canEdit(Object element) {
                return settings.customMapping && settings.renameColumns;
            }

            @Override
            protected Object getValue(Object element) {
                return ((ExportSettings.ColumnMapping) element).column;
            }

            @Override
            protected void setValue(Object element, Object value) {
                // Blank input is ignored, so a column never gets an empty name; a name that is
                // kept is stored trimmed.
                if (!((String) value).trim().isEmpty()) {
                    ((ExportSettings.ColumnMapping) element).column = ((String) value).trim();
                    viewer.update(element, null);
                }
            }
        });
        column("SQL type", 140, m -> m.type.name(), new Editing(viewer) {
            @Override
            protected CellEditor getCellEditor(Object element) {
                // READ_ONLY limits the user to the listed type names, so no other text can be
                // entered.
                return new ComboBoxCellEditor(viewer.getTable(), TYPE_NAMES, SWT.READ_ONLY);
            }

            @Override
            protected boolean canEdit(Object element) {
                return settings.customMapping && settings.editTypes;
            }

            @Override
            protected Object getValue(Object element) {
                // The combo works with indices, so the type's ordinal selects its entry in
                // TYPE_NAMES.
                return ((ExportSettings.ColumnMapping) element).type.ordinal();
            }

            @Override
            protected void setValue(Object element, Object value) {
                // A negative index means that no entry was chosen, so the old type is kept.
                // Otherwise the index maps back through values(); for example, index 0 gives the
                // first declared ColumnType.
                if ((Integer) value >= 0) {
                    ((ExportSettings.ColumnMapping) element).type = ColumnType.values()[(Integer) value];
                    viewer.update(element, null);
                }
            }
        });
        refresh();
    }

    private void column(String title, int width, java.util.function.Function<ExportSettings.ColumnMapping, String> text,
            EditingSupport editing) {
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return text.apply((ExportSettings.ColumnMapping) element);
            }
        });
        // A null editor leaves the column read-only.
        if (editing != null) {
            column.setEditingSupport(editing);
        }
    }

    /**
     * Shows the settings' current columns.
     */
    public void refresh() {
        // The click hint appears only while customMapping is on, which matches the canEdit checks.
        infoLabel.setText("Table " + settings.tableName + " (" + settings.dialect.getDisplayName() + ")"
                + (settings.customMapping ? ": click a cell to change it." : "."));
        // Setting the input again rebuilds the rows from whatever list getMappings returns now.
        viewer.setInput(settings.getMappings());
        // The label wraps and its text may have changed length, so the parent is laid out again.
        infoLabel.getParent().layout(true);
    }

    /**
     * Only gives the anonymous editors above a shared base class; it adds no behaviour.
     */
    private abstract static class Editing extends EditingSupport {
        Editing(TableViewer viewer) {
            super(viewer);
        }
    }
}
