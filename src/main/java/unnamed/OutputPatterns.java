/*
 * Holds compiled regular expressions, one per kind of tool output line, with named groups such as
 * db, collection, done, total, numOfDocs and message for callers to read.
 */
package unnamed;

import java.util.regex.Pattern;

/**
 * The output lines of mongodump and mongorestore (after their timestamp and tab).
 */
final class OutputPatterns {
	/**
	 * db stops at the first dot, so "a.b.c" gives db "a" and collection "b.c"; neither may contain
	 * whitespace.
	 */
	private static final String NS = "(?<db>[^.\\s]+)\\.(?<collection>\\S+)";

	/** [####....]  db.coll  101/1000  (10.1%) */
	static final Pattern PROGRESS = Pattern.compile("\\[[#.]*\\]\\s+" + NS + "\\s+(?<done>\\d+)/(?<total>\\d+)");
	/** Failed: error */
	static final Pattern ERROR = Pattern.compile("Failed: (?<error>.*)$");
	/**
	 * Anchored to the start of the line; ERROR is anchored to its end instead, and the rest may
	 * match anywhere.
	 */
	static final Pattern UNEXPECTED = Pattern.compile("^(?:panic|fatal error):");
	/** building a list of collections to restore from db dir */
	static final Pattern DATABASE = Pattern.compile("building a list of collections to (?:dump|restore) from (?<db>[^\\s]+)");
	/** done dumping db.coll (N documents) */
	static final Pattern COUNT = Pattern.compile("done dumping " + NS + " \\((?<numOfDocs>\\d+) documents?\\)");
	/** finished restoring db.coll (N documents, M failures) */
	static final Pattern MESSAGE_COUNT = Pattern.compile("(?<message>finished restoring) " + NS + " \\((?<numOfDocs>\\d+) documents?");
	/** writing db.coll to path */
	static final Pattern MESSAGE_1 = Pattern.compile("(?<message>writing) " + NS + " to ");
	/** reading metadata for db.coll from path, restoring indexes for collection db.coll */
	static final Pattern MESSAGE_2 = Pattern.compile("(?<message>reading metadata|restoring indexes) for (?:collection )?" + NS);
	/** restoring db.coll from path */
	static final Pattern MESSAGE_3 = Pattern.compile("(?<message>restoring) " + NS + " from ");

	private OutputPatterns() {
	}
}
