/*
 * A shell result that carries, besides request, status and duration, the collection name and query
 * of a find. CursorInfo bundles the two in final fields so a tab can run the same query again. The
 * query object is kept exactly as passed in.
 */
package unnamed;

import java.time.Duration;

import com.mongodb.DBObject;

/** A find on a collection a statement gave, which its tab runs again through the driver. */
public class CollectionResult extends ShellResult {

	/** The collection and query of the find. */
	public static class CursorInfo {
		private final String collectionName;
		private final DBObject query;

		public CursorInfo(String collectionName, DBObject query) {
			this.collectionName = collectionName;
			this.query = query;
		}

		public String getCollectionName() {
			return collectionName;
		}

		public DBObject getQuery() {
			return query;
		}
	}

	/**
	 * Holds whatever the caller passed, since the constructor performs no null check.
	 */
	private final CursorInfo cursorInfo;

	public CollectionResult(ShellRequest request, CursorInfo cursorInfo, ExecutionStatus status, Duration duration) {
		super(request, status, duration);
		this.cursorInfo = cursorInfo;
	}

	public CursorInfo getCursorInfo() {
		return cursorInfo;
	}
}
