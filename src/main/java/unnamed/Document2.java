package unnamed;

/**
 * A document tree of the documents area. Only the type is used by the connection area so far
 * (ConnectionManager2.tryLoad); its members belong to the documents area.
 */
public class Document2 {
}
