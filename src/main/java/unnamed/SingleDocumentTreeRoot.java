/*
 * Result root built by the single-document panel; isEditable always answers false.
 */
package unnamed;

class SingleDocumentTreeRoot extends QueryResult {
	final DocumentViewPanel v;

	SingleDocumentTreeRoot(DocumentViewPanel v, Object x, Object y, Object z) {
		super(x, y, z);
		this.v = v;
	}

	@Override
	public boolean isEditable() {
		return false;
	}
}
