/*
 * Static helpers that turn BSON values into strings, byte arrays and Dates for SQL columns. A
 * value of no known date type gives an empty Optional rather than an exception.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Optional;

import org.bson.BsonDateTime;
import org.bson.BsonTimestamp;
import org.bson.types.BSONTimestamp;
import org.bson.types.ObjectId;

/**
 * Conversions of BSON values to the plain values of SQL columns.
 */
final class ValueConversions {

    private ValueConversions() {
    }

    /**
     * Strings as they are, other values as the CSV export writes them (ExportRunner.csvText); null stays null.
     */
    static String toDisplayString(Object value) {
        return value == null ? null : ExportRunner.csvText(value);
    }

    static byte[] encodeBytes(byte[] data) {
        // Returns a copy, so later writes to the returned array do not reach the caller's array.
        return data.clone();
    }

    /**
     * The 8 bytes of the number, most significant first.
     */
    static byte[] encodeLong(long value) {
        // For example, 1 gives seven 00 bytes followed by 01.
        return ByteBuffer.allocate(8).putLong(value).array();
    }

    /**
     * Dates, timestamps (seconds) and ObjectIds (their creation time) as a Date.
     */
    static Optional<Date> toDate(Object value) {
        if (value instanceof Date) {
            return Optional.of((Date) value);
        } else if (value instanceof BSONTimestamp) {
            // Timestamps count seconds while Date takes milliseconds, so 1,500 seconds becomes a
            // Date of 1,500,000 milliseconds. The long literal keeps the product from overflowing
            // int.
            return Optional.of(new Date(((BSONTimestamp) value).getTime() * 1000L));
        } else if (value instanceof BsonTimestamp) {
            return Optional.of(new Date(((BsonTimestamp) value).getTime() * 1000L));
        } else if (value instanceof BsonDateTime) {
            return Optional.of(new Date(((BsonDateTime) value).getValue()));
        } else if (value instanceof ObjectId) {
            // Gives the ObjectId's embedded creation time, which has one-second precision.
            return Optional.of(((ObjectId) value).getDate());
        }
        return Optional.empty();
    }
}
