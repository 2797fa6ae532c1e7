/*
 * Single-method interface that supplies a ServerCapabilities value on demand.
 */
package unnamed;

interface ServerCapabilitiesSupplier {
    ServerCapabilities get();
}
