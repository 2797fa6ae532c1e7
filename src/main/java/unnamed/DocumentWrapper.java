/*
 * Wraps an array field in a document named after the array, adding each non-null element as a
 * field and keeping the array for getSource.
 */
package unnamed;

/**
 * Shows an array's elements as the fields of one document (named by their index), so a value list
 * can be viewed and exported like a document.
 */
public class DocumentWrapper extends Document2 {

	private final ArrayField source;

	public DocumentWrapper(ArrayField source) {
		super(source.getName(), "_id");
		this.source = source;
		for (ComparisonNode element : source.getElements()) {
			// Null elements are dropped, so the document can have fewer fields than the array has
			// elements.
			if (element != null) {
				addField(element);
			}
		}
	}

	public ArrayField getSource() {
		return source;
	}
}
