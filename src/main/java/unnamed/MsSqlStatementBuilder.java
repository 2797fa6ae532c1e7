/*
 * Ties AbstractQueryBuilder to an MsSqlDialect, passing the dialect and the string "?" to the base
 * class.
 */
package unnamed;

class MsSqlStatementBuilder extends AbstractQueryBuilder {
    final MsSqlDialect dialect;

    public MsSqlStatementBuilder(MsSqlDialect dialect) {
        super(dialect, "?");

        this.dialect = dialect;
    }
}
