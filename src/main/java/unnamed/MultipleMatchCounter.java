/*
 * Totals, over all duplicate-match groups, the source and target documents that are on a many side
 * of a match; a null collection gives (0, 0).
 */
package unnamed;

import java.util.Collection;

import org.apache.commons.math3.util.Pair;

/** Counts the documents involved in n:m matches. */
public final class MultipleMatchCounter {

    private MultipleMatchCounter() {
    }

    /**
     * First: source documents with more than one target match; second: target documents with more
     * than one source match. A key shared by 2 source and 3 target documents counts 2 and 3.
     */
    public static Pair<Integer, Integer> count(Collection<DuplicateMatches> matches) {
        int sources = 0;
        int targets = 0;
        if (matches != null) {
            for (DuplicateMatches m : matches) {
                // A group with 1 source and 3 targets adds 1 to sources and nothing to targets,
                // because that single source is the only match for those targets.
                if (m.getTargetIds().size() > 1) {
                    sources += m.getSourceIds().size();
                }
                if (m.getSourceIds().size() > 1) {
                    targets += m.getTargetIds().size();
                }
            }
        }
        return new Pair<>(sources, targets);
    }
}
