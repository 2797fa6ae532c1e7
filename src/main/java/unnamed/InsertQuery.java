package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * An SQL statement with parameter placeholders; instantiate puts one value (SqlValue) in each,
 * in order, as a literal of the dialect.
 */
public interface InsertQuery {

    String toSqlString();

    SqlStatement instantiate(List parameterValues);

    /**
     * The statement of a query without parameters.
     */
    default SqlStatement build() {
        return instantiate(Collections.emptyList());
    }
}
