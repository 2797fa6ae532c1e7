/*
 * A placeholder query in the PostgreSQL dialect that also reports its table and the column for
 * each parameter index.
 */
package unnamed;

import java.util.List;

/**
 * A {@link SelectQuery} with a kind and a list of parameter columns.
 */
class IndexedParameterQuery extends PlaceholderQuery implements SelectQuery {

    private final TableSchema kind;
    private final List parameters;
    final PostgreSqlDialect context;

    public IndexedParameterQuery(PostgreSqlDialect context, TableSchema kind, List parameters) {
        super(context);
        this.context = context;
        this.kind = kind;
        this.parameters = parameters;
    }

    @Override
    public TableSchema getTable() {
        return kind;
    }

    @Override
    public Column getColumn(int index) {
        // Casts the list element at index; an index outside the list throws
        // IndexOutOfBoundsException.
        return (Column) parameters.get(index);
    }

}
