/*
 * An AbstractQueryBuilder for a PostgreSQL dialect that marks parameters with question marks.
 */
package unnamed;

class PlaceholderQuery extends AbstractQueryBuilder {

    final PostgreSqlDialect context;

    public PlaceholderQuery(PostgreSqlDialect context) {
        super(context, "?");
        this.context = context;
    }
}
