/*
 * Receives the scanned Document2 and whether the scan was complete.
 */
package unnamed;

public interface SchemaScanListener {
    void schemaScanDone(Document2 document, boolean complete);
}
