package unnamed;

/**
 * Three kinds a NodeInfo can take: collection, view, other.
 */
public enum NodeKind {

	COLLECTION, VIEW, OTHER

}
