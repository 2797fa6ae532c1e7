/*
 * Acts as the SqlFormatFactory that DatabaseVersion.resolve calls back. Each for-method builds a
 * new dialect, and the newer-version methods also enable its newer mode. create casts the result,
 * so every callback must return a SqlDialect. Because each call builds a fresh dialect, registered
 * tables are never shared between callers.
 */
package unnamed;

/**
 * Makes the dialect that writes SQL for a DatabaseVersion; the "or higher" versions get the
 * dialect with its newer version enabled.
 */
public final class SqlDialects implements SqlFormatFactory {

    /**
     * One stateless factory serves every call; only the dialects it returns hold state.
     */
    private static final SqlDialects INSTANCE = new SqlDialects();

    private SqlDialects() {
    }

    public static SqlDialect create(DatabaseVersion version) {
        return (SqlDialect) version.resolve(INSTANCE);
    }

    /**
     * Cuts an escaped name to length characters. A doubled quote that the cut splits loses its
     * lone half, so the quoted name stays closed.
     */
    static String cutEscaped(String name, int length, char quote) {
        // Requires length to be at most name.length(), or substring throws.
        String cut = name.substring(0, length);
        int quotes = 0;
        // Counts the run of quote characters at the end of the cut. For the name ab""c cut to 3,
        // the result ab" ends in one quote, an odd count, so ab is returned; cut to 4, ab"" ends
        // in two quotes and is kept as is.
        while (quotes < cut.length() && cut.charAt(cut.length() - 1 - quotes) == quote) {
            quotes++;
        }
        return quotes % 2 == 1 ? cut.substring(0, cut.length() - 1) : cut;
    }

    private static SqlDialect newer(SqlDialect dialect) {
        // Runs before the dialect is returned, so no caller ever sees it in the older mode.
        dialect.enableNewerVersion();
        return dialect;
    }

    @Override
    public Object forMySql() {
        return new MySqlDialect();
    }

    @Override
    public Object forMySql57() {
        return newer(new MySqlDialect());
    }

    @Override
    public Object forMsSql() {
        return new MsSqlDialect();
    }

    @Override
    public Object forMsSql2016() {
        return newer(new MsSqlDialect());
    }

    @Override
    public Object forOracle() {
        return new OracleSqlDialect();
    }

    @Override
    public Object forOracle12c() {
        return newer(new OracleSqlDialect());
    }

    @Override
    public Object forPostgre() {
        return new PostgreSqlDialect();
    }

    @Override
    public Object forPostgre92() {
        return newer(new PostgreSqlDialect());
    }
}
