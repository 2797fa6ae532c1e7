/*
 * Renders the same fixed SET NAMES 'utf8' statement, followed by a blank line, on every call.
 */
package unnamed;

class PostgreSqlPreamble implements SqlStatement {
    final PostgreSqlDialect dialect;
    PostgreSqlPreamble(PostgreSqlDialect dialect) {
        this.dialect = dialect;
    }

    @Override
    public String toSqlString() {
        StringBuilder result = new StringBuilder();
        result.append("SET NAMES 'utf8';\n\n");
        return result.toString();
    }
}
