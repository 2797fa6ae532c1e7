package unnamed;

import com.google.common.base.Preconditions;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Generic adapter that executes queries via JDBC and uses factories to
 * create platform-specific parts.
 */
class JdbcSession implements QueryExecutor {

    // ==================================================================
    // Fields
    // ==================================================================

    private final Connection connection;
    private final ColumnValueConverter valueConverter;
    /**
     * The dialect is fetched through this supplier on every getDialect call, so each call may
     * return a new object.
     */
    private final Supplier<SqlDialect> dialectSupplier;

    // ==================================================================
    // Constructor
    // ==================================================================

    protected JdbcSession(Connection connection, Supplier<SqlDialect> dialect, ColumnValueConverter converter) {
        // All three collaborators are required, so a null fails at construction rather than at the
        // first query.
        Preconditions.checkNotNull(connection);
        Preconditions.checkNotNull(dialect);
        Preconditions.checkNotNull(converter);

        this.dialectSupplier = dialect;
        this.connection = connection;
        this.valueConverter = converter;
    }

    // ==================================================================
    // QueryExecutor implementation
    // ==================================================================

    /**
     * Returns the SQL dialect associated with this connection.
     */
    @Override
    public SqlDialect getDialect() {
        return dialectSupplier.get();
    }

    /**
     * Executes the given {@code insert} statement with the given
     * values bound to it.
     */
    @Override
    public void execute(InsertQuery insertQuery, List<Object> columnValues) {
        executeStatement(insertQuery.instantiate(columnValues));
    }

    /**
     * Executes the given {@code select} statement with the given
     * values bound to it and returns one row per result row.
     */
    @Override
    public List<Row> query(SelectQuery selectQuery, List<Object> columnValues) {

        // Cell i of each raw row is paired with column i of selectQuery, so the select's column
        // order must match the result set's order. Each value goes through valueConverter together
        // with that column's SQL type.
        return executeQuery(selectQuery.instantiate(columnValues)).stream().map(values -> {

            TableSchema schema = selectQuery.getTable();

            Row row = new Row(schema);

            for (int i = 0; i < values.length; i ++) {
                Column column = selectQuery.getColumn(i);
                row.setValue(column.getName(), valueConverter.createValue(column.getSqlType(), values[i]));
            }
            return row;

        }).collect(Collectors.toList());
    }

    /**
     * Executes the given SQL statement.
     */
    @Override
    public final void executeStatement(SqlStatement sqlQuery) {
        try (Statement stmt = connection.createStatement()) {

            // The trailing ';' is removed before the text reaches the driver. Try-with-resources
            // closes the statement even when execution fails.
            stmt.execute(stripTerminator(sqlQuery.toSqlString()));

        } catch (SQLException exc) {
            throw new QueryException("Unable to execute SQL statement:\n" + sqlQuery, exc);
        }
    }

    /**
     * Trims the statement and removes a trailing semicolon.
     */
    private String stripTerminator(String sqlString) {
        // For example, "  SELECT 1;  " becomes "SELECT 1". Only one trailing semicolon is removed;
        // any others stay in the text.
        String result = sqlString.trim();
        if (result.endsWith(";")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    private List<Object[]> executeQuery(SqlStatement sqlQuery) {
        try {
            List<Object[]> table = new ArrayList<>();
            List<Object> columns = new ArrayList<>();

            try (Statement stmt = connection.createStatement()) {

                // The ResultSet is closed together with its Statement when the try block ends.
                ResultSet rs = stmt.executeQuery(
                        stripTerminator(sqlQuery.toSqlString()));

                // Column count is found by probing. On the first row, getObject is called from
                // index 1 until it throws. The count read there then bounds the loop for the rows
                // that follow.
                int columnCount = Integer.MAX_VALUE; // number of columns (fetched in first line)
                while (rs.next()) {

                    // The same list is reused for every row; toArray copies it into the table
                    // before the next clear.
                    columns.clear();

                    // The first time, we find out how many columns we
                    // have to process. After that, we no longer try
                    // to fetch more.

                    int i = 1;
                    while (i <= columnCount) {
                        try {
                            columns.add(rs.getObject(i));
                        } catch (SQLException e) {
                            break;
                        }
                        i++;
                    }
                    columnCount = columns.size();

                    table.add(columns.toArray(new Object[columnCount]));

                }
            }
            return table;

        } catch (Exception exc) {
            // Any failure, including a SQLException from the query itself, is wrapped together
            // with the SQL text.
            throw new QueryException("Unable to execute SQL query:\n" + sqlQuery, exc);
        }
    }

    @Override
    public final void close() throws SQLException {
        connection.close();
    }
}
