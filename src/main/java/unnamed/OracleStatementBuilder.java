/*
 * Query builder tied to an OracleSqlDialect, passing it and "?" to AbstractQueryBuilder.
 */
package unnamed;

class OracleStatementBuilder extends AbstractQueryBuilder {
    final OracleSqlDialect dialect;
    public OracleStatementBuilder(OracleSqlDialect dialect) {
        super(dialect, "?");
        this.dialect = dialect;
    }
}
