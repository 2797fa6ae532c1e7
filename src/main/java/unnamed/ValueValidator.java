/*
 * Checks that a non-null value's Java class fits the column type before SqlValue keeps it.
 * SqlValue.validate passes one to ColumnType.accept, which calls the on method for the type; that
 * forwards to the matching require method. Each require method returns null when the value fits
 * and otherwise throws IllegalArgumentException naming the type, the expected class and the actual
 * class. Only the class is checked: numeric types take any Number, so range and precision are
 * settled later when VisitorDispatcher converts the value.
 */
package unnamed;

import java.util.Date;

final class ValueValidator implements ValueKindVisitor<Void> {

    // ==================================================================
    // Fields
    // ==================================================================

    final Object value;
    /**
     * Used only to name the type in error messages.
     */
    final ColumnType sqlType;

    // ==================================================================
    // Constructor
    // ==================================================================

    ValueValidator(Object value, ColumnType sqlType) {
        this.value = value;
        this.sqlType = sqlType;
    }

    public Void requireString() {
        // value must be non-null: SqlValue.validate only builds a validator for non-null values,
        // and the message calls value.getClass().
        if (!(value instanceof String)) {
            throw new IllegalArgumentException(
                    "SqlType '" + sqlType + "' requires a '" + String.class.getName() +
                            "' value, but was '" + value.getClass().getName() + "'.");
        }
        // The return type is Void, so null is the only value that can be returned.
        return null;
    }

    public Void requireBoolean() {
        if (!(value instanceof Boolean)) {
            throw new IllegalArgumentException(
                    "SqlType '" + sqlType + "' requires a '" + Boolean.class.getName() +
                            "' value, but was '" + value.getClass().getName() + "'.");
        }
        return null;
    }

    public Void requireBinary() {
        // Accepts any byte array, including an empty one.
        if (!(value instanceof byte[])) {
            throw new IllegalArgumentException(
                    "SqlType '" + sqlType + "' requires a '" + byte[].class.getName() +
                            "' value, but was '" + value.getClass().getName() + "'.");
        }
        return null;
    }

    public Void requireFixedBinary() {
        // Only the array type is checked, not its length, so fixed and variable binary accept the
        // same values.
        if (!(value instanceof byte[])) {
            throw new IllegalArgumentException(
                    "SqlType '" + sqlType + "' requires a '" + byte[].class.getName() +
                            "' value, but was '" + value.getClass().getName() + "'.");
        }
        return null;
    }

    public Void requireDate() {
        // Checks against java.util.Date, so subclasses such as java.sql.Timestamp also pass.
        if (!(value instanceof Date)) {
            throw new IllegalArgumentException(
                    "SqlType '" + sqlType + "' requires a '" + Date.class.getName() +
                            "' value, but was '" + value.getClass().getName() + "'.");
        }
        return null;
    }

    public Void requireDouble() {
        // Any Number passes, e.g. Integer 3 for a double column; VisitorDispatcher later turns it
        // into 3.0 with doubleValue.
        if (!(value instanceof Number)) {
            throw new IllegalArgumentException(
                    "SqlType '" + sqlType + "' requires a '" + Number.class.getName() +
                            "' value, but was '" + value.getClass().getName() + "'.");
        }
        return null;
    }

    public Void requireInteger() {
        // Any Number passes, including Long and Double; VisitorDispatcher narrows with intValue,
        // so Long 4294967301 becomes 5 and Double 2.9 becomes 2.
        if (!(value instanceof Number)) {
            throw new IllegalArgumentException(
                    "SqlType '" + sqlType + "' requires a '" + Number.class.getName() +
                            "' value, but was '" + value.getClass().getName() + "'.");
        }
        return null;
    }

    public Void requireText() {
        if (!(value instanceof String)) {
            throw new IllegalArgumentException(
                    "SqlType '" + sqlType + "' requires a '" + String.class.getName() +
                            "' value, but was '" + value.getClass().getName() + "'.");
        }
        return null;
    }

    public Void requireLong() {
        // Any Number passes; VisitorDispatcher calls longValue, so Double 2.9 becomes 2.
        if (!(value instanceof Number)) {
            throw new IllegalArgumentException(
                    "SqlType '" + sqlType + "' requires a '" + Number.class.getName() +
                            "' value, but was '" + value.getClass().getName() + "'.");
        }
        return null;
    }

    /**
     * The on callbacks come from ColumnType.accept, one per column type, and only forward to the
     * require checks.
     */
    @Override
    public Void onLong() {
        return requireLong();
    }

    @Override
    public Void onText() {
        return requireText();
    }

    @Override
    public Void onInteger() {
        return requireInteger();
    }

    @Override
    public Void onDouble() {
        return requireDouble();
    }

    @Override
    public Void onDate() {
        return requireDate();
    }

    @Override
    public Void onFixedBinary() {
        return requireFixedBinary();
    }

    @Override
    public Void onBinary() {
        return requireBinary();
    }

    @Override
    public Void onBoolean() {
        return requireBoolean();
    }

    @Override
    public Void onString() {
        return requireString();
    }
}
