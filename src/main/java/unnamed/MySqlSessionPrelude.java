/*
 * A constant statement that sets the session character set to utf8 with utf8_general_ci collation.
 */
package unnamed;

class MySqlSessionPrelude implements SqlStatement {
    final MySqlDialect dialect;

    MySqlSessionPrelude(MySqlDialect dialect) {
        this.dialect = dialect;
    }

    @Override
    public String toSqlString() {
        return "SET NAMES 'utf8' COLLATE 'utf8_general_ci';\n\n";
    }
}
