/*
 * Acts as the visitor that MsSqlDialect.formatValue applies to non-null values, turning them into
 * SQL Server literal text. Each visit method forwards to a format method, and those methods hand
 * quoting and hex encoding back to the dialect. Both string kinds become N-prefixed literals and
 * both binary kinds become 0x hex literals. Dates become UTC timestamps in single quotes.
 */
package unnamed;

import java.util.Date;

class MsSqlValueFormatter implements ValueFormatter {
    final MsSqlDialect dialect;

    MsSqlValueFormatter(MsSqlDialect dialect) {
        this.dialect = dialect;
    }

    public String formatNationalString(String value) {
        // The N prefix marks the quoted literal as national (Unicode) text: it's becomes N'it''s'.
        return ("N" + dialect.quoteString(value));
    }

    public String formatBoolean(Boolean value) {
        // true is written as 1 and false as 0.
        if (value) {
            return "1";
        } else {
            return "0";
        }
    }

    public String formatBinary(byte[] value) {
        return dialect.toHexLiteral(value);
    }

    public String formatBinaryLiteral(byte[] value) {
        return dialect.toHexLiteral(value);
    }

    public String formatDate(Date value) {
        return "'" + MsSqlDialect.formatTimestamp(value) + "'";
    }

    public String formatDouble(Double value) {
        // Concatenation uses Double.toString, so 1e10 is written as 1.0E10 and 0.5 as 0.5.
        return "" + value;
    }

    public String formatInteger(Integer value) {
        return "" + value;
    }

    public String formatUnicodeString(String value) {
        // Same output as formatNationalString, so text values and string values produce identical
        // literals.
        return "N" + dialect.quoteString(value);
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
        return formatUnicodeString(value);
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
        return formatNationalString(value);
    }
}
