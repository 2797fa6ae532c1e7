/*
 * Acts as the visitor that MySqlDialect.formatValue applies to non-null values, turning them into
 * MySQL literal text. Each visit method forwards to a format method, and those methods hand
 * quoting and hex encoding back to the dialect. Both string kinds become plain single-quoted
 * literals without any prefix, and both binary kinds become x'...' hex literals. Dates become UTC
 * timestamps with six fractional digits in single quotes.
 */
package unnamed;

import java.util.Date;

class MySqlValueFormatter implements ValueFormatter {
    final MySqlDialect dialect;

    MySqlValueFormatter(MySqlDialect dialect) {
        this.dialect = dialect;
    }

    public String formatString(String value) {
        return dialect.quoteString(value);
    }

    public String formatBoolean(Boolean value) {
        // true is written as TRUE and false as FALSE.
        if (value) {
            return "TRUE";
        } else {
            return "FALSE";
        }
    }

    public String formatBinary(byte[] value) {
        return dialect.toHexLiteral(value);
    }

    public String formatBinaryLiteral(byte[] value) {
        return dialect.toHexLiteral(value);
    }

    public String formatDate(Date value) {
        return "'" + MySqlDialect.formatTimestamp(value) + "'";
    }

    public String formatDouble(Double value) {
        // Concatenation uses Double.toString, so 1e10 is written as 1.0E10 and 0.5 as 0.5.
        return "" + value;
    }

    public String formatInteger(Integer value) {
        return "" + value;
    }

    public String formatQuotedString(String value) {
        // Same output as formatString, so text values and string values produce identical
        // literals.
        return dialect.quoteString(value);
    }

    public String formatLong(Long value) {
        return "" + value;
    }

    @Override
    public Object visitLong(Long value) {
        return formatLong(value);
    }

    @Override
    public Object visitText(String value) {
        return formatQuotedString(value);
    }

    @Override
    public Object visitInteger(Integer value) {
        return formatInteger(value);
    }

    @Override
    public Object visitDouble(Double value) {
        return formatDouble(value);
    }

    @Override
    public Object visitDate(Date value) {
        return formatDate(value);
    }

    @Override
    public Object visitFixedBinary(byte[] value) {
        return formatBinaryLiteral(value);
    }

    @Override
    public Object visitBinary(byte[] value) {
        return formatBinary(value);
    }

    @Override
    public Object visitBoolean(Boolean value) {
        return formatBoolean(value);
    }

    @Override
    public Object visitString(String value) {
        return formatString(value);
    }
}
