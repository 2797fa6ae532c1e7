/*
 * Compares one SqlValue's contents with another value's raw object, returning a Boolean that
 * SqlValue.equals casts. SqlValue.equals only gets here when both values are non-null and share a
 * column type. VisitorDispatcher calls the visit method for that type, passing this side already
 * cast or converted from its Number. Each visit method forwards to its equals counterpart. The
 * other side stays exactly as stored, so the result depends on how its Java class matches the
 * converted one.
 */
package unnamed;

import java.util.Arrays;
import java.util.Date;

class EqualityVisitor implements ValueFormatter {

    // ==================================================================
    // Fields
    // ==================================================================

    final Object other;
    final SqlValue value;

    // ==================================================================
    // Constructor
    // ==================================================================

    EqualityVisitor(SqlValue value, Object other) {
        this.value = value;
        this.other = other;
    }

    // ==================================================================
    // Implementation
    // ==================================================================

    public Boolean equalsString(String s) {
        // String.equals gives false for a null or non-String other rather than throwing.
        return s.equals(other);
    }

    public Boolean equalsBoolean(Boolean b) {
        return b.equals(other);
    }

    public Boolean equalsBinary(byte[] b) {
        // Arrays.equals compares contents, so two distinct arrays with the same bytes match; the
        // cast holds because validation forces byte[] on both sides of the same type.
        return Arrays.equals(b, (byte[]) other);
    }

    public Boolean equalsFixedBinary(byte[] b) {
        // Fixed-length binary compares exactly like binary, by content.
        return equalsBinary(b);
    }

    public Boolean equalsDate(Date d) {
        return d.equals(other);
    }

    public Boolean equalsDouble(Double d) {
        // Double.equals needs other to be a Double and compares bit patterns, so 0.0 and -0.0
        // differ while NaN equals NaN.
        return d.equals(other);
    }

    public Boolean equalsInteger(Integer i) {
        // Boxed equals also compares classes. An integer-typed value holding Long 5 is narrowed to
        // Integer 5, so the other side's raw object is narrowed the same way and compared by value.
        return other instanceof Number && ((Number) other).intValue() == i.intValue();
    }

    public Boolean equalsText(String s) {
        return s.equals(other);
    }

    public Boolean equalsLong(Long l) {
        // True only when other is a Long holding the same value.
        return l.equals(other);
    }

    /**
     * These ValueFormatter callbacks make up the public entry point; the equals methods hold the
     * logic.
     */
    @Override
    public Object visitLong(Long l) {
        return equalsLong(l);
    }

    @Override
    public Object visitText(String s) {
        return equalsText(s);
    }

    @Override
    public Object visitInteger(Integer i) {
        return equalsInteger(i);
    }

    @Override
    public Object visitDouble(Double d) {
        return equalsDouble(d);
    }

    @Override
    public Object visitDate(Date d) {
        return equalsDate(d);
    }

    @Override
    public Object visitFixedBinary(byte[] b) {
        return equalsFixedBinary(b);
    }

    @Override
    public Object visitBinary(byte[] b) {
        return equalsBinary(b);
    }

    @Override
    public Object visitBoolean(Boolean b) {
        return equalsBoolean(b);
    }

    @Override
    public Object visitString(String s) {
        return equalsString(s);
    }
}
