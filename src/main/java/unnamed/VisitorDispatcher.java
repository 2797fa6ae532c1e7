/*
 * Bridges ColumnType's per-type callbacks to a ValueFormatter. SqlValue.accept hands one to
 * ColumnType.accept, which calls the on method for the type; that passes the stored value to the
 * matching visit method, cast for most types and converted from Number for the numeric ones. The
 * casts hold because ValueValidator checked the class at construction. Null is passed through
 * unchanged, so visitors must handle it.
 */
package unnamed;

import java.util.Date;

class VisitorDispatcher implements ValueKindVisitor<Object> {

    // ==================================================================
    // Fields
    // ==================================================================

    final ValueFormatter visitor;
    final SqlValue value;

    // ==================================================================
    // Constructor
    // ==================================================================

    VisitorDispatcher(SqlValue value, ValueFormatter visitor) {
        this.value = value;
        this.visitor = visitor;
    }

    // ==================================================================
    // Methods
    // ==================================================================

    @Override
    public Object onLong() {
        // A validated Number arrives as a Long, e.g. Integer 7 becomes 7L; null skips the
        // conversion.
        return visitor.visitLong(value.getValue() != null ?
                ((Number) value.getValue()).longValue() : null);
    }

    @Override
    public Object onText() {
        return visitor.visitText((String) value.getValue());
    }

    @Override
    public Object onInteger() {
        // intValue keeps the low 32 bits, so Long 4294967301 arrives as 5.
        return visitor.visitInteger(value.getValue() != null ?
                ((Number) value.getValue()).intValue() : null);
    }

    @Override
    public Object onDouble() {
        // doubleValue widens integers, e.g. Integer 3 arrives as 3.0.
        return visitor.visitDouble(value.getValue() != null ?
                ((Number) value.getValue()).doubleValue() : null);
    }

    @Override
    public Object onDate() {
        return visitor.visitDate((Date) value.getValue());
    }

    @Override
    public Object onFixedBinary() {
        return visitor.visitFixedBinary((byte[]) value.getValue());
    }

    @Override
    public Object onBinary() {
        return visitor.visitBinary((byte[]) value.getValue());
    }

    @Override
    public Object onBoolean() {
        return visitor.visitBoolean((Boolean) value.getValue());
    }

    @Override
    public Object onString() {
        return visitor.visitString((String) value.getValue());
    }
}
