/*
 * One-method interface that maps one line of text to a transformed line.
 */
package unnamed;

public interface Transformer {
    String transform(String line);
}
