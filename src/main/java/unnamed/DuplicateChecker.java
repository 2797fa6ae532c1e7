/*
 * Returns the first argument when present, else the second whether or not it is empty, so callers
 * pass their checks in priority order.
 */
package unnamed;

import java.util.Optional;

/**
 * Picks the first problem found among an import's checks.
 */
public final class DuplicateChecker {

    private DuplicateChecker() {
    }

    /**
     * The first of the two messages that is present, e.g. invalid names before duplicate targets.
     */
    public static Optional<String> findConflict(Optional<String> first, Optional<String> second) {
        return first.isPresent() ? first : second;
    }
}
