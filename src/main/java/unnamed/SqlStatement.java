/*
 * A finished statement that can render itself as SQL text.
 */
package unnamed;

public interface SqlStatement {

    String toSqlString();

}
