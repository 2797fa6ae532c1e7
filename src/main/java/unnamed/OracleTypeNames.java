/*
 * Supplies type names for ColumnType.oracleSqlType, which passes no dialect, so every name is
 * fixed: accept calls one visit method and it returns the matching helper's string. TEXT and JSON
 * both map to CLOB.
 */
package unnamed;

class OracleTypeNames implements SqlTypeVisitor {
    final ColumnType columnType;

    OracleTypeNames(final ColumnType columnType) {
        this.columnType = columnType;
    }

    public String textType() {
        return "CLOB";
    }

    public String boolType() {
        // A plain CHAR with no length is the column type used for booleans here.
        return "CHAR";
    }

    public String binaryType() {
        return "BLOB";
    }

    public String objectIdType() {
        return "RAW (12)";
    }

    public String timestampType() {
        return "TIMESTAMP";
    }

    public String doubleType() {
        return "BINARY_DOUBLE";
    }

    public String int32Type() {
        // Ten digits hold any 32-bit value, whose largest magnitude, 2147483648, has ten digits;
        // NUMBER(19,0) does the same for 64-bit values.
        return "NUMBER(10,0)";
    }

    public String jsonType() {
        return "CLOB";
    }

    public String int64Type() {
        return "NUMBER(19,0)";
    }

    @Override
    public Object visitInt64() {
        return this.int64Type();
    }

    @Override
    public Object visitJson() {
        return this.jsonType();
    }

    @Override
    public Object visitInt32() {
        return this.int32Type();
    }

    @Override
    public Object visitDouble() {
        return this.doubleType();
    }

    @Override
    public Object visitTimestamp() {
        return this.timestampType();
    }

    @Override
    public Object visitObjectId() {
        return this.objectIdType();
    }

    @Override
    public Object visitBytes() {
        return this.binaryType();
    }

    @Override
    public Object visitBool() {
        return this.boolType();
    }

    @Override
    public Object visitText() {
        return this.textType();
    }

}
