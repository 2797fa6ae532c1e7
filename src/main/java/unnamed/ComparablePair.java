/*
 * A Commons Math Pair ordered by its first element, with the second only breaking ties; compareTo
 * casts its argument, so a non-ComparablePair throws ClassCastException.
 */
package unnamed;

import java.util.Map;

import org.apache.commons.math3.util.Pair;

public class ComparablePair extends Pair implements Comparable {

    public ComparablePair(Pair pair) {
        super(pair);
    }

    public ComparablePair(Comparable k, Comparable v) {
        super(k, v);
    }

    public ComparablePair(Map.Entry entry) {
        this((Comparable) entry.getKey(), (Comparable) entry.getValue());
    }

    public int compareToPair(ComparablePair o) {
        int firstCompared = ((Comparable) getFirst()).compareTo(o.getFirst());
        // Example: (1, "b") against (1, "a") ties on 1, so the seconds decide and the result is
        // positive.
        if (firstCompared == 0) {
            return ((Comparable) getSecond()).compareTo(o.getSecond());
        } else {
            return firstCompared;
        }
    }

    @Override
    public int compareTo(Object o) {
        return compareToPair((ComparablePair) o);
    }

}
