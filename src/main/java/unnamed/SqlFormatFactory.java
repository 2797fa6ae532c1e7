/*
 * Each callback returns Object, so implementers and callers of DatabaseVersion.resolve must agree
 * on the real type, which callers get by a cast.
 */
package unnamed;

/**
 * One method per DatabaseVersion, called by DatabaseVersion.resolve.
 */
public interface SqlFormatFactory {

    Object forMySql();

    Object forMySql57();

    Object forMsSql();

    Object forMsSql2016();

    Object forOracle();

    Object forOracle12c();

    Object forPostgre();

    Object forPostgre92();
}
