/*
 * Label provider for the path-type column: passes a ComparisonField's pathType to
 * MatchOnEditingSupport.label, and gives other elements an empty string.
 */
package unnamed;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/** The compare fields table's "Match on" column: a full path, or a field name at any level. */
class CompareMatchLabelProvider extends ColumnLabelProvider {
    final CompareConfigDialog dialog;

    CompareMatchLabelProvider(CompareConfigDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public String getText(Object element) {
        return element instanceof ComparisonField ? MatchOnEditingSupport.label(((ComparisonField) element).pathType) : "";
    }
}
