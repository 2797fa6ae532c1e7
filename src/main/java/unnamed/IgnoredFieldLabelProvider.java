/*
 * Gives the ignored fields table's first column its text: a ComparisonField's fieldName, or an
 * empty string for any other element, which leaves the cell blank.
 */
package unnamed;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/** The ignored fields table's field column. */
class IgnoredFieldLabelProvider extends ColumnLabelProvider {
    final CompareConfigDialog dialog;

    IgnoredFieldLabelProvider(CompareConfigDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public String getText(Object element) {
        return element instanceof ComparisonField ? ((ComparisonField) element).fieldName : "";
    }
}
