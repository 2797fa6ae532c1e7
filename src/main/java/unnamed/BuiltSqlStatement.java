/*
 * Holds SQL text with parameters already substituted, plus the builder that produced it; toString
 * wraps the text in square brackets.
 */
package unnamed;

class BuiltSqlStatement implements SqlStatement {

    final StringBuilder sql;
    final AbstractQueryBuilder builder;

    BuiltSqlStatement(AbstractQueryBuilder builder, StringBuilder sql) {
        this.builder = builder;
        this.sql = sql;
    }

    @Override
    public String toSqlString() {
        return sql.toString();
    }

    @Override
    public String toString() {
        return "[" + toSqlString() + "]";
    }
}
