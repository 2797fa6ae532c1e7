/*
 * Gives the second column of the ignored fields table its text: the element's pathType turned into
 * a shown label by MatchOnEditingSupport.label, or blank for other elements.
 */
package unnamed;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/** The ignored fields table's "Match on" column: a full path, or a field name at any level. */
class IgnoredMatchLabelProvider extends ColumnLabelProvider {
    final CompareConfigDialog dialog;

    IgnoredMatchLabelProvider(CompareConfigDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public String getText(Object element) {
        return element instanceof ComparisonField ? MatchOnEditingSupport.label(((ComparisonField) element).pathType) : "";
    }
}
