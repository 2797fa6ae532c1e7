package unnamed;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Optional;

/**
 * Converts the driver's java.sql temporal objects, and the LocalDateTime it returns for DATETIME
 * (read in UTC, the session's serverTimezone), to instants. Any other type gives an empty result.
 */
class MySqlDateConverter extends DateConverter {

    // ==================================================================
    // Implementation
    // ==================================================================

    /**
     * Returns an instant for the given SQL date, time or timestamp
     * value.
     */
    @Override
    protected Optional<Instant> convertToInstant(Object value) {
        if (value == null) {
            return Optional.empty();
        }

        Instant result;

        // These three classes are siblings rather than subclasses of one another, so the order of
        // the checks does not change the result.
        if (value instanceof Date) {
            // java.sql.Date does not support toInstant()
            result = Instant.ofEpochMilli(((Date) value).getTime());
        } else if (value instanceof Timestamp) {
            // toInstant keeps the Timestamp's nanoseconds. The getTime() branches keep only
            // milliseconds.
            result = ((Timestamp) value).toInstant();
        } else if (value instanceof Time) {
            // java.sql.Time does not support toInstant()
            result = Instant.ofEpochMilli(((Time) value).getTime());
        } else if (value instanceof LocalDateTime) {
            result = ((LocalDateTime) value).toInstant(ZoneOffset.UTC);
        } else {
            return Optional.empty();
        }

        return Optional.of(result);
    }
}
