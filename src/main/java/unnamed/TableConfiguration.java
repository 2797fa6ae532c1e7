/*
 * Registers per-label cell settings in NatTable's config registry. Only cells that carry one of
 * JsonFormatPage's column labels, or its excluded label, get these settings.
 */
package unnamed;

import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IEditableRule;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.edit.editor.CheckBoxCellEditor;
import org.eclipse.nebula.widgets.nattable.edit.editor.ComboBoxCellEditor;
import org.eclipse.nebula.widgets.nattable.painter.cell.CheckBoxPainter;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;

/**
 * The field table's editing: the type column offers the value types, the include column is a
 * check box, the name column is read-only; excluded fields are greyed.
 */
class TableConfiguration extends AbstractRegistryConfiguration {
    final JsonFormatPage page;

    TableConfiguration(JsonFormatPage page) {
        this.page = page;
    }

    @Override
    public void configureRegistry(IConfigRegistry registry) {
        // Each editable column gets a rule and an editor, both in EDIT mode: the rule lets editing
        // start, and the editor decides how the value is entered.
        registry.registerConfigAttribute(EditConfigAttributes.CELL_EDITABLE_RULE, IEditableRule.ALWAYS_EDITABLE, DisplayMode.EDIT,
                JsonFormatPage.COLUMN_TWO_LABEL);
        // The type names are read once, when the registry is configured, so the combo's choices
        // stay fixed for the table's life.
        registry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, new ComboBoxCellEditor(java.util.Arrays.asList(ColumnTypeName.names())),
                DisplayMode.EDIT, JsonFormatPage.COLUMN_TWO_LABEL);
        registry.registerConfigAttribute(EditConfigAttributes.CELL_EDITABLE_RULE, IEditableRule.ALWAYS_EDITABLE, DisplayMode.EDIT,
                JsonFormatPage.COLUMN_THREE_LABEL);
        registry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, new CheckBoxCellEditor(), DisplayMode.EDIT,
                JsonFormatPage.COLUMN_THREE_LABEL);
        // The painter, in NORMAL mode, draws the check box while the cell is not being edited; the
        // editor alone would show it only during editing.
        registry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, new CheckBoxPainter(), DisplayMode.NORMAL,
                JsonFormatPage.COLUMN_THREE_LABEL);
        // Names stay read-only; the combo box and the check box above are the only editors this
        // configuration registers.
        registry.registerConfigAttribute(EditConfigAttributes.CELL_EDITABLE_RULE, IEditableRule.NEVER_EDITABLE, DisplayMode.EDIT,
                JsonFormatPage.COLUMN_ONE_LABEL);
        Style excluded = new Style();
        excluded.setAttributeValue(CellStyleAttributes.FOREGROUND_COLOR, GUIHelper.COLOR_GRAY);
        // Grey text in NORMAL mode only changes the look of excluded fields; the editing rules
        // above still apply to their cells.
        registry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, excluded, DisplayMode.NORMAL, JsonFormatPage.EXCLUDED_LABEL);
    }
}
