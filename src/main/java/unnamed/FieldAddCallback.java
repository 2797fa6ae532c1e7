/*
 * Result holder that an edit dialog fills to say how widely a field change applies.
 */
package unnamed;

/**
 * The scope an edit dialog chose for a field change: this document only (both false), every
 * document of the collection, or the documents matching the current query.
 */
public class FieldAddCallback {

	public boolean allDocuments;
	public boolean matchingQuery;
}
