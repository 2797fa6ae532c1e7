/*
 * Builds PostgreSQL SQL text for tables kept in a per-instance registry, so registerTable has to
 * run first. createTable, insert, select and dropTable each resolve the table through getTable,
 * which throws IllegalArgumentException for unknown names. Statements are assembled on
 * PlaceholderQuery or IndexedParameterQuery, with identifiers quoted by quoteIdentifier. Literal
 * values flow through formatValue to PostgreSqlValueFormatter, which calls back into quoteString,
 * formatBytes and formatTimestamp. getSessionPrelude supplies the statement to send before any
 * others.
 */
package unnamed;

import static com.google.common.base.Preconditions.checkNotNull;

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
 * Creates PostgreSQL-compatible SQL statements.
 */
public class PostgreSqlDialect implements SqlDialect {
  /**
   * Registered schemas keyed by raw name; only registerTable writes to it.
   */
  private final Map<String, TableSchema> tables = new HashMap<>();
  /**
   * Quoted forms of the registered names, used to refuse names that differ only before quoting.
   */
  private final Set<String> tableNames = new HashSet<>();
  /**
   * One-way switch set by enableNewerVersion. It only changes which DatabaseVersion the column types
   * are rendered for.
   */
  private boolean usePostgre92 = false;

  /**
   * Emits one line per column in schema order, commas between them, then an optional PRIMARY KEY
   * clause, and builds the result immediately.
   */
  @Override
  public SqlStatement createTable(String name) {
    checkNotNull(name);
    TableSchema table = getTable(name);
    PlaceholderQuery result = new PlaceholderQuery(this);
    // Fresh per call, so deduplication applies within one table only.
    Set<String> usedIdentifiers = new HashSet<>();
    String pk = null;
    result.append("CREATE TABLE ")
        .append(quoteIdentifier(table.getName()))
        .append(" (");
    boolean haveOne = false;
    for (Column r : table.getColumns()) {
      String identifier = uniqueIdentifier(usedIdentifiers, r.getName());
      if (haveOne) {
        result.append(",");
      }
      result.append("\n    ")
          .append(identifier)
          .append(" ");
      if (r.isAutoIncrement()) {
        // Auto-increment maps INT32 to SERIAL and INT64 to BIGSERIAL, without NOT NULL. Any other
        // type throws midway through the statement.
        switch (r.getSqlType()) {
          case INT32:
            result.append("SERIAL");
            break;
          case INT64:
            result.append("BIGSERIAL");
            break;
          default:
            throw new IllegalArgumentException("Only integer columns can be auto-incremented.");
        }
      } else {
        result.append(formatType(r.getSqlType()));
        if (!r.isNullable()) {
          result.append(" NOT NULL");
        }
      }
      // The key is matched by reference (==), and pk records the deduplicated quoted identifier.
      if (table.getPrimaryKey().map((o) -> o == r).orElse(false)) {
        pk = identifier;
      }
      haveOne = true;
    }
    if (table.getPrimaryKey().isPresent()) {
      result.append(",\n    PRIMARY KEY (" + pk + ")");
    }
    result.append("\n);");
    result.append("\n\n");
    return result.build();
  }

  private String formatType(ColumnType sqlType) {
    return sqlType.toSqlType(usePostgre92 ? DatabaseVersion.POSTGRE_9_2 : DatabaseVersion.POSTGRE);
  }

  /**
   * Proposes the quoted name, then name_2, name_3 and so on until unused; a, a gives "a" and
   * "a_2".
   */
  private String uniqueIdentifier(Set<String> usedIdentifiers, String name) {
    String proposedName = quoteIdentifier(name);
    int count = 1;
    while (usedIdentifiers.contains(proposedName)) {
      count += 1;
      proposedName = quoteIdentifier(name + "_" + count);
    }
    usedIdentifiers.add(proposedName);
    return proposedName;
  }

  @Override
  public void registerTable(TableSchema table) {
    checkNotNull(table);
    String escapedName = quoteIdentifier(table.getName());
    // Rejects both a repeated raw name and a different raw name with the same quoted form.
    if (tables.containsKey(table.getName()) || tableNames.contains(escapedName)) {
      throw new IllegalArgumentException("A table with the name " + escapedName + " does already exist.");
    }
    // Equal counts mean no two columns quote alike; "id" and "id " would give 2 against 1.
    if (table.getColumns().size() != table.getColumns().stream()
        .map((r) -> quoteIdentifier(r.getName())).distinct().count()) {
      throw new IllegalArgumentException("The given schema has column name collisions after applying MySQL identifier escaping.");
    }
    // Both collections are updated only after both checks succeed.
    tables.put(table.getName(), table);
    tableNames.add(escapedName);
  }

  /**
   * Columns and parameters follow the order of the given list. An unknown name throws in the first
   * loop before any parameter is added.
   */
  @Override
  public InsertQuery insert(String tableName, List<String> columns) {
    checkNotNull(tableName);
    checkNotNull(columns);
    PlaceholderQuery statement = new PlaceholderQuery(this);
    TableSchema table = getTable(tableName);
    statement.append("INSERT INTO ")
        .append(quoteIdentifier(table.getName()))
        .append(" (");

    boolean haveOne = false;
    for (String name : columns) {
      Column column = table.findColumn(name).orElseThrow(
          () -> new IllegalArgumentException("Table " + quoteIdentifier(tableName) + " does not have a column named " + quoteIdentifier(name) + "!"));
      if (haveOne) {
        statement.append(", ");
      }
      statement.append(quoteIdentifier(column.getName()));
      haveOne = true;
    }

    statement.append(")\n")
        .append("    VALUES\n")
        .append("        ("); // We give the SQL query a nicer layout

    haveOne = false;
    for (String name : columns) {
      if (haveOne) {
        statement.append(", ");
      }
      // get() is safe because the first loop already resolved every name.
      statement.addParameter(table.findColumn(name).get());
      haveOne = true;
    }
    statement.append(");\n");
    // Returns the unbuilt builder, unlike createTable and dropTable.
    return statement;
  }

  private TableSchema getTable(String tableName) {
    checkNotNull(tableName);
    TableSchema table = tables.get(tableName);
    if (table == null) {
      throw new IllegalArgumentException("Table with name " + quoteIdentifier(tableName) + " was not registered with this pipeline.");
    }
    return table;
  }

  @Override
  public SqlStatement dropTable(String tableName, boolean failIfNotExists) {
    checkNotNull(tableName);
    // Used only for its check; unregistered names throw.
    getTable(tableName);
    PlaceholderQuery statement = new PlaceholderQuery(this);
    // failIfNotExists false yields DROP TABLE IF EXISTS "t";.
    statement.append("DROP TABLE " + (failIfNotExists ? "" : "IF EXISTS ") + quoteIdentifier(tableName) + ";\n");
    return statement.build();
  }

  /**
   * Result columns in the given order; each parameter adds ("col" = <param>), joined by AND.
   */
  @Override
  public SelectQuery select(String tableName, List<String> parameters, List<String> results) {
    checkNotNull(tableName);
    checkNotNull(parameters);
    checkNotNull(results);
    TableSchema table = getTable(tableName);
    // Every result name is resolved before any SQL text is written.
    List<Column> resultColumns = new ArrayList<>();
    for (String reference : results) {
      resultColumns.add(table.findColumn(reference).orElseThrow(() -> new IllegalArgumentException("Table `" + tableName + "` does not have a column named `" + reference + "`.")));
    }
    IndexedParameterQuery statement = new IndexedParameterQuery(this, table, resultColumns);
    statement.append("SELECT ");
    boolean haveOne = false;
    for (Column r : resultColumns) {
      if (haveOne) {
        statement.append(", ");
      }
      statement.append(quoteIdentifier(r.getName()));
      haveOne = true;
    }
    // An empty results list throws after "SELECT " was appended; the builder is discarded.
    if (!haveOne) {
      throw new IllegalArgumentException("A query requires at least on result column.");
    }
    statement.append(" FROM " + quoteIdentifier(tableName));
    if (!parameters.isEmpty()) {
      statement.append(" WHERE\n    ");
    }
    haveOne = false;
    for (String reference : parameters) {
      Column r = table.findColumn(reference).orElseThrow(() -> new IllegalArgumentException("Table `" + tableName + "` does not have a column named `" + reference + "`."));
      if (haveOne) {
        statement.append(" AND\n    ");
      }
      statement.append("(");
      statement.append(quoteIdentifier(r.getName()))
          .append(" = ");
      statement.addParameter(r);
      statement.append(")");
      haveOne = true;
    }
    statement.append(";\n");
    return statement;
  }

  /**
   * Doubles single quotes and writes NUL as \0, so it's becomes 'it''s'. A null argument throws at
   * value.length().
   */
  @Override
  public String quoteString(String value) {
    StringBuilder buffer = new StringBuilder();
    buffer.append('\'');
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '\'':
          buffer.append("''");
          break;
        case '\0':
          buffer.append("\\0");
          break;
        default:
          buffer.append(c);
          break;
      }
    }
    buffer.append('\'');
    return buffer.toString();
  }

  /**
   * Doubles embedded quotes, so a"b becomes "a""b". It also maps NUL to ?, strips trailing spaces,
   * and uses ? for an empty result.
   */
  @Override
  public String quoteIdentifier(String name) {
    name = name.replace("\"", "\"\"");
    name = name.replace("\0", "?");
    while (name.endsWith(" ")) {
      name = name.substring(0, name.length() - 1);
    }
    if (name.length() == 0) {
      name = "?";
    }
    // The 63-character limit is checked after escaping, and the cut is delegated to cutEscaped
    // together with the quote character.
    if (name.length() > 63) {
      name = SqlDialects.cutEscaped(name, 63, '"');
    }
    return "\"" + name + "\"";
  }

  @Override
  public void enableNewerVersion() {
    this.usePostgre92 = true;
  }

  @Override
  public String formatValue(SqlValue value) {
    // Null values stop here as NULL, so the formatter only sees non-null values.
    if (value.getValue() == null) {
      return "NULL";
    }
    return (String) value.accept(new PostgreSqlValueFormatter(this));
  }

  /**
   * @param value The bytes.
   * @return The escaped bytes.
   */
  final String formatBytes(byte[] value) {
    // Builds an escape-string hex literal; the bytes 0x0A and 0xFF give E'\\x0AFF'.
    return "E'\\\\x" + BaseEncoding.base16().upperCase().encode(value) + "'";
  }

  /**
   * @param date The date to write.
   * @return The escaped date as string.
   */
  static String formatTimestamp(Date date) {
    // A new formatter per call, in UTC, unquoted; the epoch gives 1970-01-01T00:00:00.000, and
    // visitDate adds the quotes.
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    return formatter.format(date);
  }

  @Override
  public Optional<? extends SqlStatement> getSessionPrelude() {
    // Always present, with a new preamble on each call.
    return Optional.of(new PostgreSqlPreamble(this));
  }
}
