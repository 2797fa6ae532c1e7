/*
 * Adapts SqlTypeVisitor to methods named by value kind. Each column-type visit method gets a
 * default that calls the matching on method, so an implementation supplies only the nine on
 * methods and returns typed T results through the Object visits.
 */
package unnamed;

/**
 * A ColumnType visitor named by the kind of value each column type holds: TEXT holds strings,
 * JSON text, BYTES binary, OBJECTID fixed binary (12 bytes), TIMESTAMP dates, BOOL booleans,
 * DOUBLE doubles, INT32 integers and INT64 longs.
 */
public interface ValueKindVisitor<T> extends SqlTypeVisitor {

    T onString();

    T onText();

    T onBinary();

    T onFixedBinary();

    T onDate();

    T onBoolean();

    T onDouble();

    T onInteger();

    T onLong();

    @Override
    default Object visitText() {
        return onString();
    }

    @Override
    default Object visitJson() {
        return onText();
    }

    @Override
    default Object visitBytes() {
        return onBinary();
    }

    @Override
    default Object visitObjectId() {
        return onFixedBinary();
    }

    @Override
    default Object visitTimestamp() {
        return onDate();
    }

    @Override
    default Object visitBool() {
        return onBoolean();
    }

    @Override
    default Object visitDouble() {
        return onDouble();
    }

    @Override
    default Object visitInt32() {
        return onInteger();
    }

    @Override
    default Object visitInt64() {
        return onLong();
    }
}
