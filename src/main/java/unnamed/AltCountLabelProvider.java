/*
 * Column label provider that shows, for a DuplicateMatches row, the size of its target id list;
 * any other element gets an empty label.
 */
package unnamed;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class AltCountLabelProvider extends ColumnLabelProvider {

    final MultipleMatchesView owner;

    AltCountLabelProvider(final MultipleMatchesView owner) {
        this.owner = owner;
    }

    @Override
    public String getText(final Object t) {
        if (t instanceof DuplicateMatches) {
            return "" + ((DuplicateMatches) t).getTargetIds().size();
        }
        return "";
    }
}
