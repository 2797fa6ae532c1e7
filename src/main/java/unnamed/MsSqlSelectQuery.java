/*
 * Pairs the SELECT text built through MsSqlStatementBuilder with its schema and the resolved
 * result columns, so getColumn(i) returns the column behind the i-th SELECT entry.
 */
package unnamed;

import java.util.List;

class MsSqlSelectQuery extends MsSqlStatementBuilder implements SelectQuery {
    private final TableSchema table;
    private final List columns;
    /**
     * Redeclares dialect, hiding the builder's field of the same name; the constructor sets both
     * to one instance.
     */
    final MsSqlDialect dialect;

    public MsSqlSelectQuery(MsSqlDialect dialect, TableSchema table, List columns) {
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
        return (Column) columns.get(index);
    }
}
