/*
 * Column label provider that shows, for a DuplicateMatches row, the size of its source id list;
 * any other element gets an empty label.
 */
package unnamed;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class ListCountLabelProvider extends ColumnLabelProvider {

    final MultipleMatchesView owner;

    ListCountLabelProvider(final MultipleMatchesView owner) {
        this.owner = owner;
    }

    @Override
    public String getText(final Object t) {
        if (t instanceof DuplicateMatches) {
            return "" + ((DuplicateMatches) t).getSourceIds().size();
        }
        return "";
    }
}
