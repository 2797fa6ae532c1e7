package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Optional;
import java.util.TimeZone;

/**
 * Converts only String values: after toMillisFraction each one is parsed as a UTC date-time with
 * millisecond precision. Null and non-string values, and text that fails to parse, give an empty
 * result.
 */
class SqlServerDateConverter extends DateConverter {

    // ==================================================================
    // Implementation
    // ==================================================================

    @Override
    protected Optional<Instant> convertToInstant(Object value) {

        // Built on every call, even for values that are then rejected, since SimpleDateFormat must
        // not be shared across threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // instanceof is false for null, so null needs no separate check.
        if (value instanceof String) {
            Instant result;
            try {
                result = dateFormat.parse(toMillisFraction((String) value)).toInstant();
            } catch (ParseException e) {
                return Optional.empty();
            }
            return Optional.of(result);
        }
        return Optional.empty();
    }
}
