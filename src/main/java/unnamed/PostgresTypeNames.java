/*
 * Supplies type names for ColumnType.postgresSqlType: ColumnType.accept calls one visit method,
 * which returns the matching helper's name. Only jsonType depends on the stored dialect, and the
 * other names are fixed strings.
 */
package unnamed;

class PostgresTypeNames implements SqlTypeVisitor {
    final DatabaseVersion dialect;
    final ColumnType columnType;

    PostgresTypeNames(final ColumnType columnType, DatabaseVersion dialect) {
        this.columnType = columnType;
        this.dialect = dialect;
    }

    public String textType() {
        return "TEXT";
    }

    public String boolType() {
        return "BOOLEAN";
    }

    public String binaryType() {
        return "BYTEA";
    }

    public String objectIdType() {
        // ObjectId values map to a UUID column here, while the other name classes use a
        // twelve-byte binary type.
        return "UUID";
    }

    public String timestampType() {
        return "TIMESTAMP";
    } // map MongoDB Date to a Postgres timestamp

    public String doubleType() {
        return "DOUBLE PRECISION";
    }

    public String int32Type() {
        return "INT";
    }

    public String jsonType() {
        // Only the POSTGRE_9_2 constant gives a JSON column. Any other dialect value reaches the
        // default branch and falls back to TEXT, including a value from another database family.
        switch (this.dialect) {
            case POSTGRE_9_2:
                return "JSON";
            default:
                return "TEXT";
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
