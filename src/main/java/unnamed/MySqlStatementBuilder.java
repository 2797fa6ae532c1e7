/*
 * Ties AbstractQueryBuilder to a MySqlDialect, passing the dialect and the string "?" to the base
 * class.
 */
package unnamed;

class MySqlStatementBuilder extends AbstractQueryBuilder {
    final MySqlDialect dialect;

    public MySqlStatementBuilder(MySqlDialect dialect) {
        super(dialect, "?");

        this.dialect = dialect;
    }
}
