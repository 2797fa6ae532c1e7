/*
 * Turns non-null values into PostgreSQL literals for PostgreSqlDialect.formatValue. Text goes
 * through quoteString, booleans become true or false, and variable binary becomes an escaped hex
 * string. Dates become quoted UTC text, and numbers use Java's decimal text.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.UUID;

class PostgreSqlValueFormatter implements ValueFormatter {
    final PostgreSqlDialect dialect;
    PostgreSqlValueFormatter(PostgreSqlDialect dialect) {
        this.dialect = dialect;
    }

    @Override
    public String visitText(String value) {
        return dialect.quoteString(value);
    }

    @Override
    public String visitBoolean(Boolean value) {
        return value ? "true" : "false";
    }

    @Override
    public String visitBinary(byte[] value) {
        return dialect.formatBytes(value);
    }

    @Override
    public String visitFixedBinary(byte[] value) {
        // Needs at least 12 bytes, or arraycopy throws; bytes past the twelfth are ignored. They
        // fill positions 4 to 15 of a zeroed 16-byte buffer, which is read as two big-endian
        // longs, so the UUID text begins 00000000-.
        byte[] bytes16 = new byte[16];
        System.arraycopy(value, 0, bytes16, 4, 12);
        ByteBuffer buffer = ByteBuffer.wrap(bytes16);
        long mostSignificantBits = buffer.getLong();
        long leastSignificantBits = buffer.getLong();
        UUID uuid = new UUID(mostSignificantBits, leastSignificantBits);
        return "'" + uuid.toString() + "'";
    }

    @Override
    public String visitDate(Date value) {
        return "'" + PostgreSqlDialect.formatTimestamp(value) + "'";
    }

    @Override
    public String visitDouble(Double value) {
        return value + "";
    }

    @Override
    public String visitInteger(Integer value) {
        return value + "";
    }

    @Override
    public String visitString(String value) {
        return dialect.quoteString(value);
    }

    @Override
    public String visitLong(Long value) {
        return value + "";
    }
}
