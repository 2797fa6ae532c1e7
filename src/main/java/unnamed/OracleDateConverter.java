/*
 * Parses the text form of any non-null value as a UTC date-time with millisecond precision, after
 * passing it through the inherited toMillisFraction. Text that does not parse gives an empty
 * result instead of an exception.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Optional;
import java.util.TimeZone;

class OracleDateConverter extends DateConverter {

    // ==================================================================
    // Implementation
    // ==================================================================

    @Override
    protected Optional<Instant> convertToInstant(Object value) {
        if (value == null) {
            return Optional.empty();
        }

        // A new formatter on each call, since SimpleDateFormat keeps parse state and must not be
        // shared across threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        Instant result;
        try {
            // parse reads from the start of the string and may ignore trailing characters.
            result = dateFormat.parse(toMillisFraction(value.toString())).toInstant();
        } catch (ParseException e) {
            return Optional.empty();
        }
        return Optional.of(result);
    }
}
