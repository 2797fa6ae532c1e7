/*
 * Statement builder for SELECT queries that also keeps the queried table and the ordered result
 * columns. OracleSqlDialect.select fills the columns in selection order, so getColumn(i) returns
 * the column behind the i-th selected expression.
 */
package unnamed;

import java.util.List;

class OracleSelectBuilder extends OracleStatementBuilder implements SelectQuery {
    private final TableSchema table;
    private final List<Column> columns;
    final OracleSqlDialect dialect;

    public OracleSelectBuilder(OracleSqlDialect dialect, TableSchema table, List<Column> columns) {
        super(dialect);
        this.dialect = dialect;
        this.table = table;
        this.columns = columns;
    }

    @Override
    public TableSchema getTable() {
        return table;
    }

    @Override
    public Column getColumn(int index) {
        return columns.get(index);
    }
}
