/*
 * Result root built by the paged panel; isEditable always answers false.
 */
package unnamed;

class PagedDocumentTreeRoot extends QueryResult {

	final PagedDocumentsPanel panel;

	PagedDocumentTreeRoot(PagedDocumentsPanel p, Object x, Object y, Object z) {
		super(x, y, z);
		this.panel = p;
	}

	@Override
	public boolean isEditable() {
		return false;
	}
}
