/*
 * Converts Timestamps to instants by taking their wall-clock fields as UTC; null and every other
 * type give an empty result.
 */
package unnamed;

import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Optional;

class PostgresDateConverter extends DateConverter {

    // ==================================================================
    // Implementation
    // ==================================================================

    @Override
    protected Optional<Instant> convertToInstant(Object value) {
        if (value instanceof Timestamp) {
            // toLocalDateTime yields the clock fields as seen in the JVM's zone, and reading them
            // at UTC keeps that clock time unshifted.
            LocalDateTime dateTime = ((Timestamp) value).toLocalDateTime();
            return Optional.of(dateTime.atOffset(ZoneOffset.UTC).toInstant());
        }
        return Optional.empty();
    }
}
