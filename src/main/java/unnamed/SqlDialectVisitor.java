/*
 * Collapses the eight version callbacks of SqlFormatFactory into four product callbacks, so an
 * implementer writes one method per product and both versions of each product reach it.
 */
package unnamed;

/**
 * A SqlFormatFactory that only tells the products apart, not their versions. SQL Server uses the
 * generic names.
 */
public interface SqlDialectVisitor extends SqlFormatFactory {

    Object visitMysql();

    Object visitGeneric();

    Object visitOracle();

    Object visitPostgres();

    /**
     * Each default forwards without the version, so an implementer cannot tell which version of a
     * product was resolved.
     */
    @Override
    default Object forMySql() {
        return visitMysql();
    }

    @Override
    default Object forMySql57() {
        return visitMysql();
    }

    @Override
    default Object forMsSql() {
        return visitGeneric();
    }

    @Override
    default Object forMsSql2016() {
        return visitGeneric();
    }

    @Override
    default Object forOracle() {
        return visitOracle();
    }

    @Override
    default Object forOracle12c() {
        return visitOracle();
    }

    @Override
    default Object forPostgre() {
        return visitPostgres();
    }

    @Override
    default Object forPostgre92() {
        return visitPostgres();
    }
}
