/*
 * Enum of four node kinds: COLLECTION, VIEW, GRID_FS and INDEX.
 */
package unnamed;

enum NodeKind2 {
    COLLECTION,
    
    VIEW,
    
    GRID_FS,
    
    INDEX
}
