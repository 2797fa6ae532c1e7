package unnamed;

import java.time.Instant;
import java.util.Date;

/**
 * Gives the placeholder value for each type. Every visit method ignores its argument.
 */
class DefaultValueVisitor implements ValueFormatter {

    // ==================================================================
    // Fields
    // ==================================================================

    final SqlValue value;

    // ==================================================================
    // Constructor
    // ==================================================================

    DefaultValueVisitor(SqlValue value) {
        this.value = value;
    }

    // ==================================================================
    // Implementation
    // ==================================================================

    /**
     * Returns an empty string.
     */
    @Override
    public Object visitString(String value) {
        // The string type defaults to empty, while the text type below uses the literal word
        // "null".
        return "";
    }

    /**
     * Returns {@code false}.
     */
    @Override
    public Object visitBoolean(Boolean value) {
        return false;
    }

    /**
     * Returns an empty array.
     */
    @Override
    public Object visitBinary(byte[] value) {
        return new byte[] {};
    }

    /**
     * Returns a zeroed byte array of size 12.
     */
    @Override
    public Object visitFixedBinary(byte[] value) {
        // Always a new 12-byte array of zeros, regardless of the stored value's length.
        return new byte[12];
    }

    /**
     * Returns a date initialized to 1 Jan 1970, 00:00:00.000 (UTC).
     */
    @Override
    public Object visitDate(Date value) {
        // A new Date is built on each call, so callers may mutate it without affecting later
        // defaults.
        return Date.from(Instant.EPOCH);
    }

    /**
     * Returns a double zero.
     */
    @Override
    public Object visitDouble(Double value) {
        return 0.0;
    }

    /**
     * Returns an integer zero.
     */
    @Override
    public Object visitInteger(Integer value) {
        return 0;
    }

    /**
     * Returns the string {@code "null"}.
     */
    @Override
    public Object visitText(String value) {
        // This is the four-character string, not a null reference.
        return "null";
    }

    /**
     * Returns a long integer zero.
     */
    @Override
    public Object visitLong(Long value) {
        return 0L;
    }
}
