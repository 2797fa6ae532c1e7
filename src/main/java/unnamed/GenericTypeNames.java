/*
 * Maps each ColumnType to a generic SQL type name: ColumnType.accept calls one visit method, which
 * returns the fixed name from the matching helper. No dialect is passed in, so the names never
 * vary by version, and TEXT and JSON share NVARCHAR(MAX).
 */
package unnamed;

class GenericTypeNames implements SqlTypeVisitor {
    final ColumnType columnType;

    GenericTypeNames(final ColumnType columnType) {
        this.columnType = columnType;
    }

    public String textType() {
        return "NVARCHAR(MAX)";
    }

    public String boolType() {
        return "BIT";
    }

    public String binaryType() {
        return "VARBINARY(MAX)";
    }

    /**
     * Twelve bytes hold an ObjectId's raw binary value.
     */
    public String objectIdType() {
        return "VARBINARY(12)";
    }

    /**
     * The precision of 3 keeps timestamps to milliseconds.
     */
    public String timestampType() {
        return "DATETIME2(3)";
    }

    public String doubleType() {
        return "DOUBLE PRECISION";
    }

    public String int32Type() {
        return "INTEGER";
    }

    public String jsonType() {
        return "NVARCHAR(MAX)";
    }

    public String int64Type() {
        return "BIGINT";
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
