/*
 * Holds the values of one table row, keyed by column name, together with the schema the row was
 * read against.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row read from a table: a value per column name.
 */
public class Row {

    private final TableSchema schema;
    /**
     * Columns keep the order in which they were first set, and toString lists them that way.
     * Setting a column again replaces its value in place, and getValue gives null for a column
     * never set.
     */
    private final Map<String, SqlValue> values = new LinkedHashMap<>();

    public Row(TableSchema schema) {
        this.schema = schema;
    }

    public TableSchema getSchema() {
        return schema;
    }

    public void setValue(String column, SqlValue value) {
        values.put(column, value);
    }

    public SqlValue getValue(String column) {
        return values.get(column);
    }

    @Override
    public String toString() {
        return schema.getName() + values;
    }
}
