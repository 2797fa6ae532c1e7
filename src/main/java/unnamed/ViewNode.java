/*
 * A BucketFileNode under a GridFS folder node. getViewName returns the inherited name, and options
 * stays null until it is set.
 */
package unnamed;

/**
 * A view: a name, the collection it reads from and the pipeline it applies.
 */
public class ViewNode extends BucketFileNode {

	public ViewNode(GridFsFolderNode folder, String name) {
		super(folder, name);
	}

	public String getViewName() {
		return name;
	}

	/** The listCollections options ({viewOn, pipeline}), or null. */
	Document2 options;
}
