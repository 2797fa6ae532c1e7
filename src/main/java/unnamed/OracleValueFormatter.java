/*
 * Turns non-null values into Oracle literals for OracleSqlDialect.formatValue. Text and strings go
 * through quoteString, booleans become 1 or 0, and both binary kinds become quoted hex. Dates
 * become TO_TIMESTAMP in UTC, and integers and longs become plain decimal digits.
 */
package unnamed;

import java.util.Date;

class OracleValueFormatter implements ValueFormatter {
    final OracleSqlDialect dialect;
    OracleValueFormatter(OracleSqlDialect dialect) {
        this.dialect = dialect;
    }

    @Override
    public String visitText(String value) {
        return dialect.quoteString(value);
    }

    @Override
    public String visitBoolean(Boolean value) {
        return value ? "1" : "0";
    }

    @Override
    public String visitBinary(byte[] value) {
        return dialect.formatBytes(value);
    }

    @Override
    public String visitFixedBinary(byte[] value) {
        return dialect.formatBytes(value);
    }

    @Override
    public String visitDate(Date value) {
        return OracleSqlDialect.formatTimestamp(value);
    }

    @Override
    public String visitDouble(Double value) {
        // Wraps Java's decimal text, so 1.5 becomes TO_BINARY_DOUBLE('1.5').
        return "TO_BINARY_DOUBLE('" + value + "')";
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
