/*
 * Column text comes from OverviewRow.getProperty, and other elements show an empty string; the
 * text depends on the row alone, not on the tab held.
 */
package unnamed;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/** The Overview tab's Property column. */
class OverviewPropertyLabelProvider extends ColumnLabelProvider {

    final ComparisonResultTab tab;

    OverviewPropertyLabelProvider(ComparisonResultTab tab) {
        this.tab = tab;
    }

    @Override
    public String getText(Object element) {
        return element instanceof OverviewRow ? ((OverviewRow) element).getProperty() : "";
    }
}
