/*
 * Builds the SqlValue for one column of a result row: the column type's visitor picks how the
 * driver's object becomes a Java value of that kind. Binaries and dates that don't fit become
 * null, while numbers and booleans fall back to parsing the object's text. Only the date case
 * depends on the subclass, through convertToInstant, and extractValue hands the stored value back
 * unchanged.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.time.Instant;
import java.util.Date;
import java.util.Optional;
import java.util.UUID;

/**
 * Turns the objects a JDBC driver returns into SqlValues of the column's type and back. Only
 * temporal values differ between drivers: each subclass says how its driver's values become
 * instants.
 */
abstract class DateConverter implements ColumnValueConverter {

    /**
     * The instant of a temporal value of this driver, or empty for any other value.
     */
    protected abstract Optional<Instant> convertToInstant(Object value);

    @Override
    public SqlValue createValue(ColumnType sqlType, Object object) {
        if (object == null) {
            // A null from the driver gives a SqlValue that carries only the type.
            return new SqlValue(sqlType);
        }
        return new SqlValue(sqlType, sqlType.accept(new ValueKindVisitor<Object>() {
            @Override
            public Object onString() {
                return object.toString();
            }

            @Override
            public Object onText() {
                return object.toString();
            }

            @Override
            public Object onBinary() {
                // Anything but a byte array, such as a String, yields null.
                return object instanceof byte[] ? object : null;
            }

            @Override
            public Object onFixedBinary() {
                // PostgreSQL stores an ObjectId as a UUID whose last 12 bytes are the id.
                if (object instanceof UUID) {
                    // ByteBuffer writes big-endian, so the 16 bytes are the UUID's high half, then
                    // its low half; copying from index 4 drops the first four bytes and keeps
                    // bytes 4 to 15.
                    ByteBuffer buffer = ByteBuffer.allocate(16);
                    buffer.putLong(((UUID) object).getMostSignificantBits());
                    buffer.putLong(((UUID) object).getLeastSignificantBits());
                    byte[] id = new byte[12];
                    System.arraycopy(buffer.array(), 4, id, 0, 12);
                    return id;
                }
                return object instanceof byte[] ? object : null;
            }

            @Override
            public Object onDate() {
                // An object the subclass does not treat as temporal gives null.
                return convertToInstant(object).map(Date::from).orElse(null);
            }

            @Override
            public Object onBoolean() {
                if (object instanceof Number) {
                    // Any non-zero number, such as 2 or -1, is true; text goes through
                    // Boolean.valueOf, so only "true" in any letter case is true and "yes" is
                    // false.
                    return ((Number) object).intValue() != 0;
                }
                return object instanceof Boolean ? object : Boolean.valueOf(object.toString());
            }

            @Override
            public Object onDouble() {
                return object instanceof Number ? ((Number) object).doubleValue() : Double.valueOf(object.toString());
            }

            @Override
            public Object onInteger() {
                // Text that is not a whole number makes Integer.valueOf throw
                // NumberFormatException out of createValue; a Long wider than int is narrowed by
                // intValue.
                return object instanceof Number ? ((Number) object).intValue() : Integer.valueOf(object.toString());
            }

            @Override
            public Object onLong() {
                return object instanceof Number ? ((Number) object).longValue() : Long.valueOf(object.toString());
            }
        }));
    }

    @Override
    public Object extractValue(SqlValue value) {
        return value.getValue();
    }

    /** Pads or cuts the fraction after the last '.' to three digits, so that it reads as milliseconds. */
    protected static String toMillisFraction(String text) {
        int dot = text.lastIndexOf('.');
        if (dot < 0) {
            return text;
        }
        int end = dot + 1;
        // Counts the digits right after the dot; a trailing zone such as "Z" or "+02:00" stops the
        // loop and is kept as it is.
        while (end < text.length() && Character.isDigit(text.charAt(end))) {
            end++;
        }
        if (end == dot + 1) {
            return text;
        }
        // For example ".5Z" gives "500" and so "10:00:00.500Z", while ".123456" gives "123"; a dot
        // with no digit after it was returned unchanged above.
        String fraction = (text.substring(dot + 1, end) + "000").substring(0, 3);
        return text.substring(0, dot + 1) + fraction + text.substring(end);
    }
}
