/*
 * Turns raw column objects into typed SqlValues and back; JdbcSession wraps each query cell
 * through createValue.
 */
package unnamed;

interface ColumnValueConverter {

    SqlValue createValue(ColumnType sqlType, Object object);
    Object extractValue(SqlValue value);
}
