/*
 * Orders values by String.compareTo of their toString results, which is case-sensitive; neither
 * argument may be null.
 */
package unnamed;

import java.util.Comparator;

final class ToStringComparator implements Comparator<ValueType> {
    @Override
    public int compare(final ValueType mp, final ValueType mp1) {
        return mp.toString().compareTo(mp1.toString());
    }
}
