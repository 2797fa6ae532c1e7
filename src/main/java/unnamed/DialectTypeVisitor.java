/*
 * Carries one column type and one dialect into DatabaseVersion.resolve, which ColumnType.toSqlType
 * calls. Each visit method forwards to the ColumnType helper for one dialect family, and that
 * helper runs the family's type-name visitor through ColumnType.accept.
 */
package unnamed;

class DialectTypeVisitor implements SqlDialectVisitor {
    final DatabaseVersion dialect;
    final ColumnType columnType;

    DialectTypeVisitor(final ColumnType columnType, DatabaseVersion dialect) {
        this.columnType = columnType;
        this.dialect = dialect;
    }

    public String mysqlType() {
        return this.columnType.mysqlSqlType(this.dialect);
    }

    public String genericType() {
        return this.columnType.genericSqlType(this.dialect);
    }

    public String oracleType() {
        return this.columnType.oracleSqlType(this.dialect);
    }

    public String postgresType() {
        return this.columnType.postgresSqlType(this.dialect);
    }

    /**
     * The result is returned as Object, and toSqlType casts it back to String.
     */
    @Override
    public Object visitPostgres() {
        return this.postgresType();
    }

    @Override
    public Object visitOracle() {
        return this.oracleType();
    }

    @Override
    public Object visitGeneric() {
        return this.genericType();
    }

    @Override
    public Object visitMysql() {
        return this.mysqlType();
    }

}
