/*
 * Query type that adds the table being read, and a lookup from result position to column, to
 * InsertQuery.
 */
package unnamed;

/**
 * A SELECT on one table; getColumn maps a position of the result to its column.
 */
public interface SelectQuery extends InsertQuery {

    TableSchema getTable();

    Column getColumn(int index);
}
