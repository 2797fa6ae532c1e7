/*
 * Base for namespace nodes under a GridFS folder node: it hands the folder and that folder's
 * database to DatabaseChildNode and keeps an invalid flag.
 */
package unnamed;

/**
 * A node that stands for a collection-like namespace of a database: a collection, a view or a
 * GridFS bucket. It turns invalid once a reload of its database no longer finds it.
 */
public abstract class BucketFileNode extends DatabaseChildNode {

	private boolean invalid;

	protected BucketFileNode(GridFsFolderNode folder, String name) {
		super(folder, folder.getDatabase(), name);
	}

	public boolean isInvalid() {
		return invalid;
	}

	/**
	 * Package-private, so only code in this package marks the node invalid or valid again.
	 */
	void setInvalid(boolean invalid) {
		this.invalid = invalid;
	}
}
