/*
 * Lets a viewer column cell be edited by picking one of a fixed list of values in a read-only
 * combo. The constructor builds the combo's item texts from getValues() through getItemText. On
 * commit, setValue maps the combo's selected index back into getValues() and hands the chosen
 * object to applyValue. getValues must therefore return the same values in the same order every
 * time it is called.
 */
package unnamed;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public abstract class ComboValueEditingSupport extends EditingSupport {
    /**
     * One editor is built per instance and returned for every element unless getComboEditor is
     * overridden.
     */
    private final ComboBoxCellEditor comboEditor;

    public ComboValueEditingSupport(ColumnViewer columnViewer, Composite composite) {
        super(columnViewer);
        // getItems calls the abstract getValues before any subclass field initializer or
        // constructor body has run, so getValues must not depend on subclass state.
        comboEditor = new ComboBoxCellEditor(composite, getItems(), SWT.READ_ONLY);
    }

    public ComboValueEditingSupport(TableViewer tableViewer) {
        this(tableViewer, tableViewer.getTable());
    }

    public ComboValueEditingSupport(TreeViewer treeViewer) {
        this(treeViewer, treeViewer.getTree());
    }

    protected ComboBoxCellEditor getComboEditor(Object object) {
        return comboEditor;
    }

    protected boolean canEdit(Object object) {
        return true;
    }

    protected abstract Object[] getValues();

    protected String getItemText(Object object) {
        return object.toString();
    }

    private String[] getItems() {
        final Object[] values = getValues();
        // Each item is the text of the value at the same position, so combo index i stands for
        // getValues()[i].
        return Arrays.stream(getValues()).map(this::getItemText).collect(Collectors.toList()).toArray(new String[values.length]);
    }

    protected final void setValue(Object o, Object value) {
        // ComboBoxCellEditor reports its selection as an Integer index; a value of 2 applies
        // getValues()[2].
        applyValue(o, getValues()[((Integer) value)]);
    }

    protected abstract void applyValue(Object o, Object value);

    @Override
    protected CellEditor getCellEditor(Object element) {
        return getComboEditor(element);
    }
}
