/*
 * Builds a table description by adding columns one at a time and then optionally naming one of
 * them as primary key. Columns live in an insertion-ordered map keyed by name, and each takes the
 * map's size as its position, so positions run 0, 1, 2 in add order. A positional list is built
 * lazily from the map and discarded whenever a column is added.
 */
package unnamed;

import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * TableSchema describes a SQL table: its named columns, in the order they were added, and an optional primary key.
 */
public class TableSchema {
    private final String name;
    private final Map<String, Column> columnsByName = new LinkedHashMap<>();
    /**
     * Cache of the columns in add order; null means it must be rebuilt from columnsByName before
     * use.
     */
    private List<Column> columnList = null;
    private Optional<Column> primaryKeyColumn = Optional.empty();

    public TableSchema(String tableName) {
        this.name = tableName;
    }

    public final boolean hasColumn(String name) {
        Preconditions.checkNotNull(name);
        return columnsByName.containsKey(name);
    }

    public final Column addColumn(String name, ColumnType columnType) {
        Preconditions.checkNotNull(name);
        Preconditions.checkNotNull(columnType);
        if (columnsByName.containsKey(name)) {
            throw new IllegalArgumentException("A column with name `" + name + "` was already added.");
        }

        // The position is the count before insertion: with two columns present, the new column
        // gets 2, matching its place in the list.
        Column newColumn = new Column(columnsByName.size(), name, columnType);
        columnsByName.put(name, newColumn);
        // Refresh lists.
        columnList = null;
        return newColumn;
    }

    public final Optional<Column> findColumn(String name) {
        Preconditions.checkNotNull(name);
        return Optional.ofNullable(columnsByName.get(name));
    }

    public final String getName() {
        return name;
    }

    public final List<Column> getColumns() {
        refreshColumns();
        // Wraps the cached list read-only; a later addColumn replaces the cache, so a view
        // returned earlier keeps the old columns.
        return Collections.unmodifiableList(columnList);
    }

    private void refreshColumns() {
        this.columnList = this.columnList == null ? this.columnsByName.entrySet().stream().map(e -> e.getValue()).collect(Collectors.toList())
                : this.columnList;
    }

    public Column getColumn(int pos) {
        refreshColumns();
        // Throws IndexOutOfBoundsException for a position outside 0 to size minus one.
        return columnList.get(pos);
    }

    public void setPrimaryKey(String columnName) {
        // A primary key can be set only once, and the named column must already exist and be
        // non-nullable, or IllegalArgumentException is thrown.
        if (primaryKeyColumn.isPresent()) {
            throw new IllegalArgumentException("A primary key has already been set.");
        }

        Column newKeyColumn = findColumn(columnName)
                .orElseThrow(() -> new IllegalArgumentException("A column named `" + columnName + "` does not exist."));
        if (newKeyColumn.isNullable()) {
            throw new IllegalArgumentException("A primary key column must be non-nullable.");
        }
        this.primaryKeyColumn = Optional.of(newKeyColumn);
    }

    public Optional<Column> getPrimaryKey() {
        return primaryKeyColumn;
    }
}
