/*
 * Runs insert and select queries for one dialect, binding values by position; the one-argument
 * execute passes an empty list, for parameterless queries.
 */
package unnamed;

import com.google.common.collect.Lists;

import java.util.List;

public interface QueryExecutor extends AutoCloseable {

    SqlDialect getDialect();

    void execute(InsertQuery query, List<Object> parameterValues);

    default void execute(InsertQuery query) {
        execute(query, Lists.newArrayList());
    }

    List<Row> query(SelectQuery query, List<Object> parameterValues);

    void executeStatement(SqlStatement statement);

}
