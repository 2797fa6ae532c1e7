/*
 * Builds MySQL statement text for tables that were registered first. registerTable stores each
 * schema under its raw name, and createTable, insert, select and dropTable all fetch it through
 * getTable, which throws IllegalArgumentException for names never registered. Identifiers go
 * through quoteIdentifier into backtick form, and string literals go through quoteString with
 * backslash escapes. Every other value goes through formatValue, which hands non-null values to a
 * new MySqlValueFormatter. After enableNewerVersion sets useMysql57, later createTable calls write
 * 5.7 types. getSessionPrelude supplies a SET NAMES utf8 statement that matches the CHARSET=utf8
 * written on each table.
 */
package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;

/**
 * SQL writer for the MySQL target of this pipeline.
 */
public class MySqlDialect implements SqlDialect {
    /**
     * Registered schemas keyed by raw table name; only registerTable adds to it, and getTable
     * reads from it.
     */
    private final Map tables = new HashMap<>();
    /**
     * Quoted forms of the registered names, so users and "users " (the trailing space is stripped)
     * cannot both register.
     */
    private final Set tableNames = new HashSet<>();
    /**
     * False until enableNewerVersion is called; columnType reads it each time a column type is
     * written.
     */
    private boolean useMysql57 = false;

    @Override
    public SqlStatement createTable(String name) {
        Preconditions.checkNotNull(name);
        TableSchema table = getTable(name);
        MySqlStatementBuilder builder = new MySqlStatementBuilder(this);
        // Quoted column names already written in this statement; uniqueIdentifier checks and
        // extends it so that a repeated name gets a suffix.
        HashSet columnNames = new HashSet<>();
        boolean first = true;
        // Keeps the written (quoted, possibly suffixed) key column name, so the constraint spells
        // it the same way as the column line.
        String primaryKey = null;

        builder.append("CREATE TABLE ");
        builder.append(quoteIdentifier(table.getName()));
        builder.append(" (");

        for (Column column : table.getColumns()) {
            String columnName = uniqueIdentifier(columnNames, column.getName());

            // A comma goes before every column but the first, so no comma is left dangling before
            // the key clause or the closing parenthesis.
            if (!first) {
                builder.append(",");
            }

            builder.append("\n    ");
            builder.append(columnName);
            builder.append(" ");
            builder.append(columnType(column.getSqlType()));

            if (!column.isNullable()) {
                builder.append(" NOT NULL");
            }

            if (column.isAutoIncrement()) {
                builder.append(" AUTO_INCREMENT");
            }

            // The key column is matched by reference (==) against the Optional from getPrimaryKey,
            // not by name.
            if (table.getPrimaryKey().map(c -> c == column).orElse(false)) {
                primaryKey = columnName;
            }

            first = false;
        }

        if (table.getPrimaryKey().isPresent()) {
            builder.append(",\n    PRIMARY KEY (" + primaryKey + ")");
        }

        // The table charset is utf8, the same as the names set by the session prelude.
        builder.append("\n) CHARSET=utf8;\n\n");

        return builder.build();
    }

    /**
     * Picks MYSQL_5_7 once enableNewerVersion has run, else MYSQL; text already appended keeps the
     * older types.
     */
    private String columnType(ColumnType sqlType) {
        return sqlType.toSqlType(useMysql57 ? DatabaseVersion.MYSQL_5_7 : DatabaseVersion.MYSQL);
    }

    // appends a numeric suffix until the quoted name is not yet taken
    private String uniqueIdentifier(Set names, String name) {
        String quoted = quoteIdentifier(name);
        int index = 1;

        // Suffixes start at _2: with `id` taken, id becomes `id_2`, then `id_3` if that is taken
        // too. The chosen name is recorded in names before it is returned.
        while (names.contains(quoted)) {
            index++;
            quoted = quoteIdentifier(name + "_" + index);
        }

        names.add(quoted);

        return quoted;
    }

    @Override
    public void registerTable(TableSchema table) {
        Preconditions.checkNotNull(table);

        // Both the raw name and its quoted form are checked, because distinct raw names can
        // collapse into one identifier once they are quoted.
        String quoted = quoteIdentifier(table.getName());

        if (tables.containsKey(table.getName()) || tableNames.contains(quoted)) {
            throw new IllegalArgumentException("A table with the name " + quoted + " does already exist.");
        }

        int size = table.getColumns().size();
        // Counts the distinct quoted column names: a and "a " both quote to `a`, which gives 2
        // against 1, and the schema is rejected.
        int uniqueSize = (int) table.getColumns()
            .stream()
            .map(c -> quoteIdentifier(c.getName()))
            .distinct()
            .count();

        if (size != uniqueSize) {
            throw new IllegalArgumentException("The given schema has column name collisions after applying MySQL identifier escaping.");
        }

        // Both collections change only after every check has passed, so a rejected schema leaves
        // nothing behind.
        tables.put(table.getName(), table);
        tableNames.add(quoted);
    }

    @Override
    public InsertQuery insert(String tableName, List columns) {
        Preconditions.checkNotNull(tableName);
        Preconditions.checkNotNull(columns);

        MySqlStatementBuilder builder = new MySqlStatementBuilder(this);
        TableSchema table = getTable(tableName);
        boolean first = true;

        builder.append("INSERT INTO ");
        builder.append(quoteIdentifier(table.getName()));
        builder.append(" (");

        // The first pass writes the column list and resolves each name, so any unknown name throws
        // before VALUES is written.
        for (String columnName : (List<String>) columns) {
            Column column = table.findColumn(columnName).orElseThrow(
                () -> new IllegalArgumentException("Table " + quoteIdentifier(tableName) +
                                                   " does not have a column named " + quoteIdentifier(columnName) + "!"));

            if (!first) {
                builder.append(", ");
            }

            builder.append(quoteIdentifier(column.getName()));

            first = false;
        }

        builder.append(")\n");
        builder.append("    VALUES\n");
        builder.append("        (");

        first = true;

        // get() needs no check here, because the first pass has already thrown for any missing
        // name. Parameters follow the order of the column list.
        for (String columnName : (List<String>) columns) {
            if (!first) {
                builder.append(", ");
            }

            builder.addParameter(table.findColumn(columnName).get());

            first = false;
        }

        builder.append(");\n");

        return builder;
    }

    private TableSchema getTable(String name) {
        Preconditions.checkNotNull(name);

        // The lookup uses the raw name exactly as it was registered, not its quoted form.
        TableSchema table = (TableSchema) tables.get(name);

        if (table == null) {
            throw new IllegalArgumentException("Table with name " + quoteIdentifier(name) +
                                               " was not registered with this pipeline.");
        }

        return table;
    }

    @Override
    public SqlStatement dropTable(String name, boolean strict) {
        Preconditions.checkNotNull(name);

        // Called only for its check, so dropping a table that was never registered throws before
        // any text is built.
        getTable(name);

        MySqlStatementBuilder builder = new MySqlStatementBuilder(this);

        // For table t, strict false gives DROP TABLE IF EXISTS `t`; and strict true leaves IF
        // EXISTS out.
        builder.append("DROP TABLE " + (strict ? "" : "IF EXISTS ") + quoteIdentifier(name) + ";\n");

        return builder.build();
    }

    @Override
    public SelectQuery select(String tableName, List conditions, List columns) {
        Preconditions.checkNotNull(tableName);
        Preconditions.checkNotNull(conditions);
        Preconditions.checkNotNull(columns);

        TableSchema table = getTable(tableName);
        List resultColumns = new ArrayList<>();

        // All result names are resolved before any text is written. The resolved list goes to the
        // query, so getColumn(i) returns the column of the i-th SELECT entry.
        for (String columnName : (List<String>) columns) {
            resultColumns.add(table.findColumn(columnName).orElseThrow(
                () -> new IllegalArgumentException(
                    "Table `" + tableName + "` does not have a column named `" + columnName + "`.")));
        }

        MySqlSelectQuery query = new MySqlSelectQuery(this, table, resultColumns);

        query.append("SELECT ");

        boolean first = true;

        for (Column column : (List<Column>) resultColumns) {
            if (!first) {
                query.append(", ");
            }

            query.append(quoteIdentifier(column.getName()));

            first = false;
        }

        // first is still true only when columns was empty, so a select without result columns
        // throws.
        if (first) {
            throw new IllegalArgumentException("A query requires at least on result column.");
        }

        query.append(" FROM " + quoteIdentifier(tableName));

        // WHERE is written only when there are conditions.
        if (!conditions.isEmpty()) {
            query.append(" WHERE\n    ");
        }

        first = true;

        // Each condition becomes an equality between a column and a parameter, and AND joins them.
        // Columns [a, b] and condition [c] on t give SELECT `a`, `b` FROM `t` WHERE (`c` =
        // parameter);
        for (String columnName : (List<String>) conditions) {
            Column column = table.findColumn(columnName).orElseThrow(
                () -> new IllegalArgumentException(
                    "Table `" + tableName + "` does not have a column named `" + columnName + "`."));

            if (!first) {
                query.append(" AND\n    ");
            }

            query.append("(");
            query.append(quoteIdentifier(column.getName()));
            query.append(" = ");
            query.addParameter(column);
            query.append(")");

            first = false;
        }

        query.append(";\n");

        return query;
    }

    @Override
    public String quoteString(String string) {
        StringBuilder builder = new StringBuilder();

        builder.append('\'');

        // Each input char is examined once, so backslashes that an escape produces are never
        // escaped again. A backslash becomes two, a newline becomes a backslash and n, char 0x1A
        // becomes a backslash and Z, and it's becomes 'it''s'.
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);

            switch (c) {
                case 0:
                    builder.append("\\0");

                    break;
                case '\'':
                    builder.append("''");

                    break;
                case '\b':
                    builder.append("\\b");

                    break;
                case '\t':
                    builder.append("\\t");

                    break;
                case '\n':
                    builder.append("\\n");

                    break;
                case '\r':
                    builder.append("\\r");

                    break;
                case '\u001a':
                    builder.append("\\Z");

                    break;
                case '\\':
                    builder.append("\\\\");

                    break;
                default:
                    builder.append(c);
            }
        }

        builder.append('\'');

        return builder.toString();
    }

    @Override
    public String quoteIdentifier(String name) {
        // Doubles each backtick so that it cannot end the identifier early: a`b becomes `a``b`.
        // NUL chars turn into ?.
        String result = name.replace("`", "``").replace("\0", "?");

        // remove trailing spaces from the name
        while (result.endsWith(" ")) {
            result = result.substring(0, result.length() - 1);
        }

        // fall back to a placeholder name if nothing is left
        if (result.length() == 0) {
            result = "?";
        }

        // limit the name to 63 characters
        if (result.length() > 63) {
            // The length is checked after escaping, so doubled backticks count toward the limit.
            // cutEscaped receives the backtick as the escape char.
            result = SqlDialects.cutEscaped(result, 63, '`');
        }

        return "`" + result + "`";
    }

    @Override
    public void enableNewerVersion() {
        // Only switches forward; nothing in this class sets useMysql57 back to false.
        useMysql57 = true;
    }

    @Override
    public Optional getSessionPrelude() {
        // A new MySqlSessionPrelude is returned on each call, always present.
        return Optional.of(new MySqlSessionPrelude(this));
    }

    @Override
    public String formatValue(SqlValue value) {
        // A null value becomes NULL without reaching the formatter. Any other value is dispatched
        // by accept to a new MySqlValueFormatter.
        if (value.getValue() == null) {
            return "NULL";
        }

        return (String) value.accept(new MySqlValueFormatter(this));
    }

    final String toHexLiteral(byte[] data) {
        // Upper-case base16 inside x'...': bytes 0x0A and 0xFF give x'0AFF', and an empty array
        // gives x''.
        return "x'" + BaseEncoding.base16().upperCase().encode(data) + "'";
    }

    static String formatTimestamp(Date date) {
        // The digits in the pattern are literal, so three zeros follow the milliseconds and give
        // six fractional digits: 12 ms is written as .012000. A new formatter is made on each
        // call, and output is in UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS000");

        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        return format.format(date);
    }
}
