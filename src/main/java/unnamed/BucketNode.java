/*
 * A node under a GridFsFolderNode with no state beyond its name and folder.
 */
package unnamed;

/**
 * A GridFS bucket: the pair of collections "<name>.files" and "<name>.chunks".
 */
public class BucketNode extends BucketFileNode {

	public BucketNode(GridFsFolderNode folder, String name) {
		super(folder, name);
	}
}
