/*
 * Orders values by their toString results using case-sensitive String.compareTo, the same ordering
 * as ToStringComparator; a QueryRenderer is kept with the comparator.
 */
package unnamed;

import java.util.Comparator;

class ToStringComparatorHolder implements Comparator<ValueType> {
    final QueryRenderer owner;

    ToStringComparatorHolder(final QueryRenderer owner) {
        this.owner = owner;
    }

    @Override
    public int compare(final ValueType mp, final ValueType mp1) {
        return mp.toString().compareTo(mp1.toString());
    }
}
