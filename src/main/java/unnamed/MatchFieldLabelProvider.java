/*
 * Labels each match field row with its ComparisonField's fieldName. Any other element gets an
 * empty string rather than an error.
 */
package unnamed;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/** The match fields table's field column. */
class MatchFieldLabelProvider extends ColumnLabelProvider {
    final CompareConfigDialog dialog;

    MatchFieldLabelProvider(CompareConfigDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public String getText(Object element) {
        return element instanceof ComparisonField ? ((ComparisonField) element).fieldName : "";
    }
}
