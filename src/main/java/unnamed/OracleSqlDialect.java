/*
 * Builds Oracle SQL text for tables kept in a per-instance registry, so registerTable has to run
 * first. createTable, insert, select and dropTable each look the table up through getTable, which
 * throws IllegalArgumentException for unknown names. Statements are assembled on
 * OracleStatementBuilder or OracleSelectBuilder, with identifiers passed through quoteIdentifier
 * and columns attached through addParameter. Literal values go through formatValue to
 * OracleValueFormatter, which calls back into quoteString, formatBytes and formatTimestamp. Apart
 * from the registry, the only mutable state is the version switch that picks column type names.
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
import java.util.Set;
import java.util.TimeZone;

/**
 * Creates Oracle-compatible SQL statements.
 */
public class OracleSqlDialect implements SqlDialect {
  /**
   * Registered schemas keyed by their raw name; only registerTable writes to it.
   */
  private final Map<String, TableSchema> tables = new HashMap<>();
  /**
   * Quoted forms of the registered names, so "t " is refused after "t" because both quote to "t".
   */
  private final Set<String> tableNames = new HashSet<>();
  /**
   * One-way switch set by enableNewerVersion. It only changes which DatabaseVersion the column types
   * are rendered for.
   */
  private boolean useOracle12c = false;

  /**
   * Writes one line per column in schema order, with a comma before every column but the first,
   * then an optional PRIMARY KEY clause. The result is built immediately, unlike insert and
   * select.
   */
  @Override
  public SqlStatement createTable(String name) {
    checkNotNull(name);
    TableSchema table = getTable(name);
    OracleStatementBuilder result = new OracleStatementBuilder(this);
    // Local to one call, so identifiers are deduplicated within a single table only.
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
      // Auto-increment columns become RAW(16) DEFAULT SYS_GUID() and skip both type formatting and
      // NOT NULL, whatever isNullable says.
      if (r.isAutoIncrement()) {
        result.append("RAW(16)");
      } else {
        result.append(formatType(r.getSqlType()));
        if (!r.isNullable()) {
          result.append(" NOT NULL");
        }
      }
      if (r.isAutoIncrement()) {
        result.append(" DEFAULT SYS_GUID()");
      }
      // The key column is matched by reference (==), not by name, and pk takes its deduplicated
      // quoted identifier.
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
    return sqlType.toSqlType(useOracle12c ? DatabaseVersion.ORACLE_12C : DatabaseVersion.ORACLE);
  }

  /**
   * Starts from the quoted name and, while that text is already taken, retries name_2, name_3 and
   * so on; columns a, a would give "a" and "a_2". For an unchanged registered table the first
   * proposal is already unique, because registerTable rejects repeated quoted column names.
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
    // Refuses both a repeated raw name and a different raw name that quotes to the same
    // identifier.
    if (tables.containsKey(table.getName()) || tableNames.contains(escapedName)) {
      throw new IllegalArgumentException("A table with the name " + escapedName + " does already exist.");
    }
    // Compares the column count with the number of distinct quoted names; for example, "id" and
    // "id " both quote to "id", giving 2 against 1.
    if (table.getColumns().size() != table.getColumns().stream()
        .map((r) -> quoteIdentifier(r.getName()))
        .distinct()
        .count()) {
      throw new IllegalArgumentException("The given schema has column name collisions after applying MySQL identifier escaping.");
    }
    // Both collections change only after both checks pass, so a refused schema leaves the registry
    // unchanged.
    tables.put(table.getName(), table);
    tableNames.add(escapedName);
  }

  /**
   * Lists the named columns in the given order, then adds one parameter per column in that same
   * order. An unknown name throws from the first loop before any parameter is added.
   */
  @Override
  public InsertQuery insert(String tableName, List<String> columns) {
    checkNotNull(tableName);
    checkNotNull(columns);
    OracleStatementBuilder statement = new OracleStatementBuilder(this);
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
      // get() cannot fail here, since the first loop already resolved every name.
      statement.addParameter(table.findColumn(name).get());
      haveOne = true;
    }
    statement.append(");\n");
    // Returns the builder itself rather than a built statement.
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
    // Called only for its check, so dropping an unregistered table throws.
    getTable(tableName);
    OracleStatementBuilder statement = new OracleStatementBuilder(this);
    if (failIfNotExists) {
      statement.append("DROP TABLE " + quoteIdentifier(tableName) + ";\n");
    } else {
      // The PL/SQL block runs the drop dynamically and discards any error it raises.
      statement.append("BEGIN\n\tEXECUTE IMMEDIATE 'DROP TABLE " + quoteIdentifier(tableName) + "';\nEXCEPTION\n\tWHEN OTHERS THEN NULL;\nEND;\n\n");
    }
    return statement.build();
  }

  /**
   * Selects the result columns in the given order and ANDs one equality test per parameter column.
   * Two parameters a and b give WHERE ("a" = <param>) AND ("b" = <param>).
   */
  @Override
  public SelectQuery select(String tableName, List<String> parameters, List<String> results) {
    checkNotNull(tableName);
    checkNotNull(parameters);
    checkNotNull(results);
    TableSchema table = getTable(tableName);
    // All result names are resolved before any SQL is appended, so an unknown column throws first.
    List<Column> resultColumns = new ArrayList<>();
    for (String reference : results) {
      resultColumns.add(table.findColumn(reference).orElseThrow(() -> new IllegalArgumentException("Table `" + tableName + "` does not have a column named `" + reference + "`.")));
    }
    OracleSelectBuilder statement = new OracleSelectBuilder(this, table, resultColumns);
    statement.append("SELECT ");
    boolean haveOne = false;
    for (Column r : resultColumns) {
      if (haveOne) {
        statement.append(", ");
      }
      statement.append(quoteIdentifier(r.getName()));
      haveOne = true;
    }
    // An empty results list throws here, after "SELECT " has been appended; that builder is
    // discarded.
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
   * Doubles single quotes and turns NUL into the two characters \0, so O'Neil becomes 'O''Neil'. A
   * null argument throws at value.length().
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
   * Escapes double quotes as \", turns NUL into ?, strips trailing spaces, and turns an empty
   * result into ?. It then cuts the name to 30 characters, counting escape characters, so "ab "
   * becomes "ab" and "   " becomes "?".
   */
  @Override
  public String quoteIdentifier(String name) {
    name = name.replace("\"", "\\\"");
    name = name.replace("\0", "?");
    while (name.endsWith(" ")) {
      name = name.substring(0, name.length() - 1);
    }
    if (name.length() == 0) {
      name = "?";
    }
    if (name.length() > 30) {
      name = name.substring(0, 30);
    }
    return "\"" + name + "\"";
  }

  @Override
  public void enableNewerVersion() {
    this.useOracle12c = true;
  }

  /**
   * Null values become NULL here, so the formatter only receives non-null values.
   */
  @Override
  public String formatValue(SqlValue value) {
    if (value.getValue() == null) {
      return "NULL";
    }
    return (String) value.accept(new OracleValueFormatter(this));
  }

  /**
   * @param value The bytes.
   * @return The escaped bytes.
   */
  final String formatBytes(byte[] value) {
    // Uppercase hex in single quotes; the bytes 0x0A and 0xFF give '0AFF'.
    return "'" + BaseEncoding.base16().upperCase().encode(value) + "'";
  }

  /**
   * @param date The date to write.
   * @return The escaped date as string.
   */
  static String formatTimestamp(Date date) {
    // A new formatter per call means no SimpleDateFormat instance is shared between threads. The
    // epoch gives TO_TIMESTAMP('1970-01-01 00:00:00.000', 'YYYY-MM-DD HH24:MI:SS.FF3').
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    String text = formatter.format(date);
    return "TO_TIMESTAMP('" + text + "', 'YYYY-MM-DD HH24:MI:SS.FF3')";
  }
}
