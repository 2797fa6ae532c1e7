package unnamed;

/**
 * An index of a collection. The _id index is special: it can be neither changed nor dropped.
 */
public class IndexNode extends DatabaseChildNode {

	private boolean invalid;

	public IndexNode(CollectionNode collection, String name) {
		super(collection, collection.getDatabaseNode(), name);
	}

	public CollectionNode getCollection() {
		return (CollectionNode) parent;
	}

	public String getCollectionName() {
		return parent.getName();
	}

	public boolean isSpecialIndex() {
		return "_id_".equals(name);
	}

	public boolean isInvalid() {
		return invalid;
	}

	void setInvalid(boolean invalid) {
		this.invalid = invalid;
	}
}
