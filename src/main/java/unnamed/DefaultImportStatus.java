/*
 * A ComparedField that also carries the state of an import: a request id, a query result and a
 * count of documents, each with plain getters and setters that do no checks.
 */
package unnamed;

/**
 * A result read from the server as a whole, made empty and filled by the reader: the title, the
 * description and the parent may be given at once (or null, and set later).
 */
public class DefaultImportStatus extends ComparedField implements ImportStatus {

	/** As an import's status: the request it answers, its result and the documents handled. */
	private int requestId = -1;
	private QueryResult result;
	private int count;

	@Override
	public int getRequestId() {
		return requestId;
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	@Override
	public QueryResult getResult() {
		return result;
	}

	public void setResult(QueryResult result) {
		this.result = result;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public void setCount(int count) {
		this.count = count;
	}

	public DefaultImportStatus(String title, String description, ComparisonNode parent) {
		// Goes through the inherited setters, so null values are passed on as given.
		setTitle(title);
		setDescription(description);
		setParent(parent);
	}
}
