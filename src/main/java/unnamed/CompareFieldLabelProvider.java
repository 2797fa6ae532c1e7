/*
 * Label provider for the field column: shows a ComparisonField row's fieldName, and an empty
 * string for any other element.
 */
package unnamed;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/** The compare fields table's field column. */
class CompareFieldLabelProvider extends ColumnLabelProvider {
    final CompareConfigDialog dialog;

    CompareFieldLabelProvider(CompareConfigDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public String getText(Object element) {
        return element instanceof ComparisonField ? ((ComparisonField) element).fieldName : "";
    }
}
