/*
 * Mutable holder filled in by the query code and read by the views. It keeps the query, projection
 * and sort it was made for, the documents read so far in one LinkedList, and the paging state:
 * offset, skip, limit, cursor position and total count. hasMore depends only on whether a cursor
 * is set, so whoever reads the result to its end has to clear the cursor. requestId stays -1 until
 * setRequestId is called.
 */
package unnamed;

import java.io.Closeable;
import java.time.Duration;
import java.util.LinkedList;

import com.mongodb.Cursor;

/**
 * One answer of the query service: the documents read, the open cursor (null once the result is
 * read to its end), the total count and the query, projection and sort that produced it.
 */
public class QueryResult {

	private final Object query;
	private final Object projection;
	private final Object sort;
	private final LinkedList<Document2> documents = new LinkedList<>();
	private Cursor cursor;
	private int cursorPosition;
	private long count;
	private int offset;
	private int skip;
	private int limit;
	private int requestId = -1;
	private Duration duration;
	private ResultType type = ResultType.DOCUMENTS;
	private DatabaseConnection connection;
	private Object explanation;

	public QueryResult(Object query, Object projection, Object sort) {
		this.query = query;
		this.projection = projection;
		this.sort = sort;
	}

	public boolean isEditable() {
		return true;
	}

	/** The documents read, in order; the view's list and the page store share them. */
	public LinkedList<Document2> getDocuments() {
		// Returns the list itself, not a copy, so changes made through it show wherever it is
		// shared.
		return documents;
	}

	public void addDocument(Document2 document) {
		documents.add(document);
	}

	/**
	 * Each call wraps these documents in a new DocumentList with an empty name.
	 */
	public DocumentList getDocumentList() {
		DocumentList list = new DocumentList("");
		list.setDocuments(documents);
		return list;
	}

	public Cursor getCursor() {
		return cursor;
	}

	/**
	 * Takes a Closeable but casts it to the driver's Cursor, so any other type fails with
	 * ClassCastException; null clears the cursor and makes hasMore false.
	 */
	public void setCursor(Closeable cursor) {
		this.cursor = (Cursor) cursor;
	}

	/** How many documents were read from the cursor so far. */
	public int getCursorPosition() {
		return cursorPosition;
	}

	public void setCursorPosition(int cursorPosition) {
		this.cursorPosition = cursorPosition;
	}

	/** Whether the cursor may hold further documents. */
	public boolean hasMore() {
		return cursor != null;
	}

	public long getCount() {
		return count;
	}

	public void setTotalCount(long count) {
		this.count = count;
	}

	public void decrementCount() {
		// Stops at zero, so extra decrements leave the count at 0.
		if (count > 0) {
			count--;
		}
	}

	/** The position of the first document in the whole result. */
	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getSkip() {
		return skip;
	}

	public void setSkip(int skip) {
		this.skip = skip;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getRequestId() {
		return requestId;
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	public void setDuration(Duration duration) {
		this.duration = duration;
	}

	/** The time the server took, e.g. "0.012s"; empty when not measured. */
	public String getElapsedText() {
		if (duration == null) {
			return "";
		}
		// Milliseconds divided by 1000 with three decimals. The US locale keeps the separator a
		// dot: 1234 ms gives "1.234s".
		return String.format(java.util.Locale.US, "%.3fs", duration.toMillis() / 1000.0);
	}

	public Object getQueryString() {
		return query;
	}

	public Object getProjection() {
		return projection;
	}

	public Object getSort() {
		return sort;
	}

	/** Whether a projection other than {} was applied. */
	public boolean hasProjection() {
		// False for a null projection or for one that is not a BSONObject, such as a string.
		return projection instanceof org.bson.BSONObject && !((org.bson.BSONObject) projection).keySet().isEmpty();
	}

	public ResultType getType() {
		return type;
	}

	public void setType(ResultType type) {
		this.type = type;
	}

	public DatabaseConnection getConnection() {
		return connection;
	}

	public void setConnection(DatabaseConnection connection) {
		this.connection = connection;
	}

	/** The explain() output of an EXPLAIN_RESULT. */
	public Object getExplanation() {
		return explanation;
	}

	public void setExplanation(Object explanation) {
		this.explanation = explanation;
	}
}
