/*
 * Builds a check-list table over a list of import entries supplied by the caller, and edits those
 * entries in place. Check boxes write each entry's selection state, and the database and
 * collection cells write trimmed text through setters. column wires each column from a getter and
 * an optional setter. refresh pushes entry state back into the check boxes. The index methods rely
 * on row order matching list order, because the viewer's input is this same list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The table of an import's sources: a check box per source (imported when checked), its file or
 * the clipboard, and its target database and collection, which can be edited.
 */
public class SourceTable extends Composite {

    /**
     * The same list that is given as viewer input, so a row index is also an index into this list.
     */
    private final List<? extends ImportEntry> sources;
    private final CheckboxTableViewer viewer;

    public SourceTable(Composite parent, int style, List<? extends ImportEntry> sources) {
        super(parent, style);
        this.sources = sources;
        setLayout(new FillLayout());
        viewer = CheckboxTableViewer.newCheckList(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        viewer.getTable().setHeaderVisible(true);
        viewer.getTable().setLinesVisible(true);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        // A checked box stores TRUE and an unchecked one stores FALSE, so the first click
        // overwrites any third TriState value the entry held.
        viewer.addCheckStateListener(e -> ((ImportEntry) e.getElement()).setSelectionState(e.getChecked() ? TriState.TRUE : TriState.FALSE));
        // No setter is passed, so this column stays read-only; String.valueOf shows a null path as
        // the text null.
        column("Source", 300, e -> String.valueOf(e.getPath()), null);
        column("Database", 150, ImportEntry::getDatabaseName, ImportEntry::setDatabaseName);
        column("Collection", 150, ImportEntry::getCollectionName, ImportEntry::setCollectionName);
        // Check boxes start unchecked here; refresh applies the entries' selection states.
        viewer.setInput(sources);
    }

    private void column(String title, int width, java.util.function.Function<ImportEntry, String> text,
            java.util.function.BiConsumer<ImportEntry, String> update) {
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return text.apply((ImportEntry) element);
            }
        });
        // A null setter leaves the column without editing support.
        if (update != null) {
            column.setEditingSupport(new EditingSupport(viewer) {
                @Override
                protected CellEditor getCellEditor(Object element) {
                    return new TextCellEditor(viewer.getTable());
                }

                @Override
                protected boolean canEdit(Object element) {
                    return true;
                }

                @Override
                protected Object getValue(Object element) {
                    return text.apply((ImportEntry) element);
                }

                @Override
                protected void setValue(Object element, Object value) {
                    // Input is trimmed before it reaches the entry, so a cell of only spaces
                    // stores an empty name.
                    update.accept((ImportEntry) element, ((String) value).trim());
                    // Redraws just this row so that it shows the stored, trimmed value.
                    viewer.update(element, null);
                }
            });
        }
    }

    /**
     * Shows the sources again, each checked as its selection state says.
     */
    public void refresh() {
        // Rebuilds the rows first, so that rows for added entries exist before their check states
        // are set.
        viewer.refresh();
        for (ImportEntry entry : sources) {
            // Only TRUE checks a box; FALSE and any other state leave it unchecked.
            viewer.setChecked(entry, entry.getSelectionState() == TriState.TRUE);
        }
    }

    /**
     * The indices of the selected (highlighted) rows.
     */
    public List<Integer> getSelectedIndices() {
        List<Integer> indices = new ArrayList<>();
        // Table rows follow the order of sources, so these indices can index that list.
        for (int i : viewer.getTable().getSelectionIndices()) {
            indices.add(i);
        }
        return indices;
    }

    /**
     * Highlights the rows of the sources that match.
     */
    public void selectMatching(Predicate<Object> matches) {
        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < sources.size(); i++) {
            if (matches.test(sources.get(i))) {
                indices.add(i);
            }
        }
        // When no source matches, the empty array clears the highlight; check boxes are not
        // touched.
        viewer.getTable().setSelection(indices.stream().mapToInt(Integer::intValue).toArray());
    }
}
