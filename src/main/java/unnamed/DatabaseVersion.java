/*
 * Lists supported database servers and minimum versions, each with a readable display name, and
 * maps every constant to the matching SqlFormatFactory method.
 */
package unnamed;

public enum DatabaseVersion {

    MYSQL("MySQL Server"),
    MYSQL_5_7("MySQL Server 5.7 (or higher)"),
    MSSQL("Microsoft SQL Server"),
    MSSQL_2016("Microsoft SQL Server 2016 (or higher)"),
    ORACLE("Oracle Database"),
    ORACLE_12C("Oracle Database 12c (or higher)"),
    POSTGRE("PostgreSQL"),
    POSTGRE_9_2("PostgreSQL 9.2 (or higher)");

    private final String displayName;

    DatabaseVersion(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Dispatches on this constant to exactly one factory method, for example POSTGRE_9_2 calls
     * forPostgre92. Every constant has a case, so the exception after the switch is reached only
     * if a constant is added without one.
     */
    public Object resolve(SqlFormatFactory factory) {
        switch (this) {
            case MYSQL:
                return factory.forMySql();
            case MYSQL_5_7:
                return factory.forMySql57();
            case MSSQL:
                return factory.forMsSql();
            case MSSQL_2016:
                return factory.forMsSql2016();
            case ORACLE:
                return factory.forOracle();
            case ORACLE_12C:
                return factory.forOracle12c();
            case POSTGRE:
                return factory.forPostgre();
            case POSTGRE_9_2:
                return factory.forPostgre92();
        }
        throw new IllegalArgumentException("Unhandled SQL format.");
    }

}
