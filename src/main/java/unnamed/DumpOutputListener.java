/*
 * Each method takes one kind of parsed tool-output line: progress as done of total, a database,
 * counts, messages, a failure, or a line of no known kind.
 */
package unnamed;

/**
 * Receives the parsed output lines of mongodump and mongorestore.
 */
public interface DumpOutputListener {

	void onProgress(String db, String collection, long done, long total);

	void fail(String error);

	void onDatabase(String db);

	void onCollectionCount(String db, String collection, long count);

	void onCollectionMessage(String db, String collection, String message, long count);

	void onMessage(String db, String collection, String message);

	void onOtherLine(String line);
}
