/*
 * Column text comes from OverviewRow.getValue, and other elements show an empty string; the text
 * depends on the row alone, not on the tab held.
 */
package unnamed;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/** The Overview tab's Value column. */
class OverviewValueLabelProvider extends ColumnLabelProvider {

    final ComparisonResultTab tab;

    OverviewValueLabelProvider(ComparisonResultTab tab) {
        this.tab = tab;
    }

    @Override
    public String getText(Object element) {
        return element instanceof OverviewRow ? ((OverviewRow) element).getValue() : "";
    }
}
