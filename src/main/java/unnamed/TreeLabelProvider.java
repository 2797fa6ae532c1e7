/*
 * Tree column label provider. It shows a ComparisonNode's own label, and an empty string for null
 * or any other element.
 */
package unnamed;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class TreeLabelProvider extends ColumnLabelProvider {

    final DocumentViewer owner;

    TreeLabelProvider(final DocumentViewer viewer) {
        owner = viewer;
    }

    @Override
    public String getText(final Object element) {
        if (element == null) {
            return "";
        }

        if (element instanceof ComparisonNode) {
            return ((ComparisonNode) element).getLabel();
        }

        return "";

    }
}
