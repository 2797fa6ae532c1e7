/*
 * Defines the contract that each product's dialect implements. quoteString and quoteIdentifier
 * escape text for literals and names, formatValue renders typed values, and the statement builders
 * take only table names, so they rely on the schemas given to registerTable. getSessionPrelude
 * defaults to empty.
 */
package unnamed;

import java.util.List;
import java.util.Optional;

/**
 * Writes the SQL of one database product: tables are registered first, then their CREATE TABLE,
 * DROP TABLE, INSERT and SELECT statements are built, with values rendered as that product's
 * literals. enableNewerVersion switches to the column types of the product's newer release (the
 * "or higher" entries of DatabaseVersion).
 */
public interface SqlDialect {

    void registerTable(TableSchema table);

    /**
     * Takes only a name, so it depends on the schema registered earlier under that name.
     */
    SqlStatement createTable(String name);

    /**
     * Without IF EXISTS when strict, so the database reports a missing table.
     */
    SqlStatement dropTable(String name, boolean strict);

    /**
     * An INSERT with one parameter per named column, in that order.
     */
    InsertQuery insert(String tableName, List<String> columns);

    /**
     * A SELECT of the result columns, with one equality condition (and parameter) per condition
     * column.
     */
    SelectQuery select(String tableName, List<String> conditions, List<String> columns);

    String quoteString(String string);

    String quoteIdentifier(String name);

    /**
     * The value as a literal of this product; NULL for a null value.
     */
    String formatValue(SqlValue value);

    /**
     * SqlDialects calls this once, right after construction, for the newer versions only.
     */
    void enableNewerVersion();

    /**
     * The statement a script or session starts with, if the product needs one.
     */
    default Optional<? extends SqlStatement> getSessionPrelude() {
        // Products that need no prelude inherit this empty result.
        return Optional.empty();
    }
}
