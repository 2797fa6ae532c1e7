/*
 * Holds run queries as mutable value objects and keeps two shared static lists, history and
 * bookmarks, which are saved together in one file as lists of maps. initHistory and initBookmarks
 * each load their list only once and must run before the lists are used. saveHistory always writes
 * both lists, so a bookmark change also stores the current history. Equality covers all seven
 * fields, which is what lets remove and indexOf find an earlier equal entry.
 */
package unnamed;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * One run query (database, collection, query, projection, sort, skip, limit) in the query history
 * or the bookmarks, both kept in a settings file of the application directory.
 */
public class QueryHistoryEntry {

	static final int MAX_HISTORY = 100;
	static final String FILE_NAME = "query-history.json";

	/**
	 * Kept newest first and capped at MAX_HISTORY by addToHistory.
	 */
	static final List<QueryHistoryEntry> history = new ArrayList<>();
	static final List<QueryHistoryEntry> bookmarks = new ArrayList<>();
	/**
	 * Set before reading, so a failed or empty read is not tried again.
	 */
	static boolean historyLoaded;
	static boolean bookmarksLoaded;

	public String databaseName = "";
	public String collectionName = "";
	public String query = "{}";
	public String projection = "{}";
	public String sort = "{}";
	public int limit;
	public int skip;

	static Path file() {
		return AppPaths.getAppFile(FILE_NAME);
	}

	/** Reads the stored history once. */
	public static synchronized void initHistory() {
		if (!historyLoaded) {
			historyLoaded = true;
			read("history", history);
		}
	}

	public static synchronized void initBookmarks() {
		if (!bookmarksLoaded) {
			bookmarksLoaded = true;
			read("bookmarks", bookmarks);
		}
	}

	private static void read(String key, List<QueryHistoryEntry> into) {
		// The file is loaded again for each list. A missing key or a non-list value leaves the
		// list unchanged, and list items that are not maps are skipped.
		Map map = SettingsFile.load(file(), null);
		Object list = map == null ? null : map.get(key);
		if (list instanceof List) {
			for (Object o : (List) list) {
				if (o instanceof Map) {
					into.add(fromMap((Map) o));
				}
			}
		}
	}

	/**
	 * Holds the class lock, so both lists are written as one consistent snapshot.
	 */
	public static synchronized void saveHistory() {
		Map<String, Object> map = new HashMap<>();
		map.put("history", toMaps(history));
		map.put("bookmarks", toMaps(bookmarks));
		SettingsFile.save(file(), map, null);
	}

	public static synchronized void clearHistory() {
		// Bookmarks are kept; only the history is emptied before both lists are written.
		history.clear();
		saveHistory();
	}

	/** The history, newest first. */
	public static synchronized List<QueryHistoryEntry> getHistory() {
		// Returns copies, so callers can iterate while other threads change the lists.
		return new ArrayList<>(history);
	}

	public static synchronized List<QueryHistoryEntry> getBookmarks() {
		return new ArrayList<>(bookmarks);
	}

	/** Puts this entry first in the history; an equal older entry is dropped. */
	public synchronized void addToHistory() {
		// The static list is guarded by the class lock, as in the other methods. Unlike
		// toggleBookmark, nothing is saved here; a later saveHistory stores the change.
		synchronized (QueryHistoryEntry.class) {
			// remove uses equals, so an equal earlier run is dropped and the query moves to the
			// front. With 100 entries, a new query makes 101 and the oldest one is cut.
			history.remove(this);
			history.add(0, this);
			while (history.size() > MAX_HISTORY) {
				history.remove(history.size() - 1);
			}
		}
	}

	/** Adds this entry to the bookmarks, or removes it if it is bookmarked; true when now bookmarked. */
	public boolean toggleBookmark() {
		synchronized (QueryHistoryEntry.class) {
			// A successful remove means the entry was bookmarked and is now removed; otherwise the
			// entry is added at the front.
			boolean added = !bookmarks.remove(this);
			if (added) {
				bookmarks.add(0, this);
			}
			saveHistory();
			return added;
		}
	}

	/**
	 * Returns the stored bookmark equal to the given entry, which may be a different object, or
	 * null when there is none.
	 */
	public static synchronized QueryHistoryEntry findBookmark(QueryHistoryEntry entry) {
		int index = bookmarks.indexOf(entry);
		return index < 0 ? null : bookmarks.get(index);
	}

	private static List<Map<String, Object>> toMaps(List<QueryHistoryEntry> entries) {
		List<Map<String, Object>> maps = new ArrayList<>();
		for (QueryHistoryEntry e : entries) {
			Map<String, Object> m = new HashMap<>();
			m.put("db", e.databaseName);
			m.put("collection", e.collectionName);
			m.put("query", e.query);
			m.put("projection", e.projection);
			m.put("sort", e.sort);
			// limit and skip are stored as Integers; fromMap accepts any Number back, so a value
			// read as another number type still works.
			m.put("limit", e.limit);
			m.put("skip", e.skip);
			maps.add(m);
		}
		return maps;
	}

	private static QueryHistoryEntry fromMap(Map m) {
		QueryHistoryEntry e = new QueryHistoryEntry();
		// A missing key takes the default of a new entry; a key present with a null value becomes
		// the string "null" through String.valueOf.
		e.databaseName = String.valueOf(m.getOrDefault("db", ""));
		e.collectionName = String.valueOf(m.getOrDefault("collection", ""));
		e.query = String.valueOf(m.getOrDefault("query", "{}"));
		e.projection = String.valueOf(m.getOrDefault("projection", "{}"));
		e.sort = String.valueOf(m.getOrDefault("sort", "{}"));
		// A missing or non-numeric limit or skip reads as 0.
		e.limit = m.get("limit") instanceof Number ? ((Number) m.get("limit")).intValue() : 0;
		e.skip = m.get("skip") instanceof Number ? ((Number) m.get("skip")).intValue() : 0;
		return e;
	}

	/** The label of the history menu, e.g. "test.people: {age: 3}". */
	@Override
	public String toString() {
		// Only parts that differ from the defaults are added. For example, test.people with query
		// {a:1}, sort {b:-1}, skip 0 and limit 10 gives "test.people: {a:1} sort {b:-1} limit 10".
		StringBuilder sb = new StringBuilder(databaseName + "." + collectionName + ": " + query);
		if (!"{}".equals(projection)) {
			sb.append(" projection ").append(projection);
		}
		if (!"{}".equals(sort)) {
			sb.append(" sort ").append(sort);
		}
		if (skip > 0) {
			sb.append(" skip ").append(skip);
		}
		if (limit > 0) {
			sb.append(" limit ").append(limit);
		}
		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof QueryHistoryEntry)) {
			return false;
		}
		QueryHistoryEntry e = (QueryHistoryEntry) o;
		return Objects.equals(databaseName, e.databaseName) && Objects.equals(collectionName, e.collectionName)
				&& Objects.equals(query, e.query) && Objects.equals(projection, e.projection)
				&& Objects.equals(sort, e.sort) && limit == e.limit && skip == e.skip;
	}

	@Override
	public int hashCode() {
		// Built from the same seven fields as equals, so equal entries hash alike.
		return Objects.hash(databaseName, collectionName, query, projection, sort, limit, skip);
	}
}
