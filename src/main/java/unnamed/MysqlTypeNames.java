/*
 * Supplies the type names that ColumnType.mysqlSqlType uses: ColumnType.accept calls one visit
 * method, which returns the matching helper's name. Only jsonType looks at the stored dialect, and
 * every other name is fixed.
 */
package unnamed;

class MysqlTypeNames implements SqlTypeVisitor {
    final DatabaseVersion dialect;
    final ColumnType columnType;

    MysqlTypeNames(final ColumnType columnType, DatabaseVersion dialect) {
        this.columnType = columnType;
        this.dialect = dialect;
    }

    public String textType() {
        return "LONGTEXT";
    }

    public String boolType() {
        return "BIT";
    }

    public String binaryType() {
        return "LONGBLOB";
    }

    /**
     * VARBINARY(12) fits an ObjectId's twelve raw bytes, the same name GenericTypeNames uses.
     */
    public String objectIdType() {
        return "VARBINARY(12)";
    }

    public String timestampType() {
        // The precision of 3 keeps timestamps to milliseconds.
        return "DATETIME(3)";
    }

    public String doubleType() {
        return "DOUBLE";
    }

    public String int32Type() {
        return "INTEGER";
    }

    public String jsonType() {
        // Only the MYSQL_5_7 constant yields a JSON column. Any other dialect value reaches the
        // default branch and stores JSON as LONGTEXT, including a value from another database
        // family if one is passed in.
        switch (this.dialect) {
            case MYSQL_5_7:
                return "JSON";
            default:
                return "LONGTEXT";
        }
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
