/*
 * Keeps the settings of an SQL export and turns them into a table schema and a text summary.
 * setFields builds one column mapping per exported field, reusing any mapping a field already had,
 * so user edits survive a new field selection. The mapping list is shared by reference with
 * callers through getMappings. createTableSchema and describe both read only the included
 * mappings, in list order, so the list order is the column order of the table and of the summary.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SQL export's settings: the table, the target database, whether the script drops and creates
 * the table, and one column per exported field (name and SQL type, derived from the field's most
 * frequent type in the schema scan unless customised).
 */
public class ExportSettings implements ExportOutput {

    /**
     * One field's column.
     */
    public static class ColumnMapping {
        /**
         * The dotted field path this column comes from; it is the key setFields uses to find an
         * earlier mapping, so it never changes.
         */
        public final String field;
        /**
         * Starts as the field path with dots turned into underscores; may be renamed on the
         * mapping page.
         */
        public String column;
        public ColumnType type;
        /**
         * An excluded mapping keeps its name and type but is left out of the table schema and the
         * summary.
         */
        public boolean included = true;

        public ColumnMapping(String field, String column, ColumnType type) {
            this.field = field;
            this.column = column;
            this.type = type;
        }
    }

    public String tableName = "documents";
    public DatabaseVersion dialect = DatabaseVersion.MYSQL;
    /** Whether the script starts by dropping the table if it exists. */
    public boolean firstOption = true;
    /** Whether the script creates the table. */
    public boolean secondOption = true;
    /** Whether the mapping may be changed on the mapping page. */
    public boolean customMapping = false;
    /** With a custom mapping: whether the column names may be changed. */
    public boolean renameColumns = true;
    /** With a custom mapping: whether the column types may be changed. */
    public boolean editTypes = true;

    /**
     * Holds mappings in the order of the last field list passed to setFields.
     */
    private final List<ColumnMapping> mappings = new ArrayList<>();

    /**
     * Hands out the list itself, not a copy, so edits and reordering by the caller change these
     * settings directly.
     */
    public List<ColumnMapping> getMappings() {
        return mappings;
    }

    /**
     * Sets the exported fields with the type each has most often in the schema (null for none
     * known); columns already mapped for a field keep their settings.
     */
    public void setFields(List<String> fields, Document2 schema) {
        // Indexes the current mappings by field so that a field chosen again keeps its renamed
        // column, edited type and included flag.
        Map<String, ColumnMapping> previous = new HashMap<>();
        for (ColumnMapping mapping : mappings) {
            previous.put(mapping.field, mapping);
        }
        // Fields missing from the new list lose their mapping here; if such a field comes back
        // later it gets default settings again.
        mappings.clear();
        for (String field : fields) {
            ColumnMapping mapping = previous.get(field);
            mappings.add(mapping != null ? mapping : new ColumnMapping(field, columnName(field), columnType(schema, field)));
        }
    }

    /**
     * A field's default column name: its dotted path with underscores, e.g. "address.city" gives
     * "address_city".
     */
    static String columnName(String field) {
        return field.replace('.', '_');
    }

    /**
     * The column type for the field's most frequent type in the schema; TEXT when the schema
     * knows no type for it.
     */
    static ColumnType columnType(Document2 schema, String field) {
        // A null schema, or a field the schema lacks, falls through to TEXT.
        ComparisonNode node = schema == null ? null : schema.getField(field);
        // The node's user data is expected to map each value type to how many times the scan saw
        // it; anything else gives TEXT.
        if (node == null || !(node.getUserData() instanceof Map)) {
            return ColumnType.TEXT;
        }
        ValueType best = null;
        // Starting below zero lets a type counted zero times still be picked when it is the only
        // entry.
        long bestCount = -1;
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node.getUserData()).entrySet()) {
            long count = ((Number) entry.getValue()).longValue();
            // NULL never wins, and a later entry must have a strictly higher count, so a tie goes
            // to the entry met first; e.g. counts {NULL: 9, A: 3, B: 5} pick B.
            if (entry.getKey() instanceof ValueType && entry.getKey() != ValueType.NULL && count > bestCount) {
                best = (ValueType) entry.getKey();
                bestCount = count;
            }
        }
        // A field seen only as NULL leaves best unset and becomes TEXT.
        return best == null ? ColumnType.TEXT : ColumnType.fromBsonType(best);
    }

    /**
     * The table's schema: one column per included mapping, _id (when mapped) as non-null primary
     * key.
     */
    public TableSchema createTableSchema() {
        TableSchema table = new TableSchema(tableName);
        for (ColumnMapping mapping : mappings) {
            if (mapping.included) {
                // Columns are added in mapping order, so the table's column order follows the
                // field list.
                Column column = table.addColumn(mapping.column, mapping.type);
                // Only the _id field gets the key: its column is made NOT NULL and named as
                // primary key; if _id is excluded the table has no primary key.
                if ("_id".equals(mapping.field)) {
                    column.setNullable(false);
                    table.setPrimaryKey(mapping.column);
                }
            }
        }
        return table;
    }

    @Override
    public ExportField getFormat() {
        return ExportField.SQL;
    }

    @Override
    public void describe(StringBuilder sb) {
        // Lists the dialect, the table, the drop and create steps that are switched on, and then
        // one "field -> column type" line per included mapping.
        sb.append("Export format:\n\tSQL - ").append(dialect.getDisplayName()).append("\n");
        sb.append("Table:\n\t").append(tableName).append("\n");
        if (firstOption) {
            sb.append("\tDrop the table if it exists\n");
        }
        if (secondOption) {
            sb.append("\tCreate the table\n");
        }
        sb.append("Columns:\n");
        for (ColumnMapping mapping : mappings) {
            if (mapping.included) {
                sb.append("\t").append(mapping.field).append(" -> ").append(mapping.column).append(" ").append(mapping.type).append("\n");
            }
        }
    }
}
