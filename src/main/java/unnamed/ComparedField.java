/*
 * Holds the result documents of one server read, together with what a page shows about them:
 * title, description, server version, database, collection, host, user and, for a query, its
 * query, projection, sort, skip and limit. Documents arrive through the constructor or addEntry
 * and stay in one list. getResultNode wraps that list for the result views and names it after the
 * collection, or after getTarget when there is no collection. Several getters return a fallback in
 * place of null, so callers get text even when a setter was never called.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * What an information page shows: result documents read from a server, with the database
 * (target) and collection they are about, the server's version and the host.
 */
public class ComparedField implements FieldEntry {

	/**
	 * Keeps the order of adding. getEntries returns this list itself, so changes made through it
	 * show up in later getResultNode calls.
	 */
	private final List<Document2> entries = new ArrayList<>();

	private ComparisonNode parent;

	private String title;

	private String description;

	private String serverVersion;

	private String target;

	private String collection;

	private String host;

	public ComparedField() {
	}

	/** A result of one document. */
	public ComparedField(Document2 document) {
		entries.add(document);
	}

	@Override
	public void setParent(ComparisonNode parent) {
		this.parent = parent;
	}

	public ComparisonNode getParent() {
		return parent;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public void addEntry(Document2 entry) {
		entries.add(entry);
	}

	public List<Document2> getEntries() {
		return entries;
	}

	public String getServerVersion() {
		return serverVersion;
	}

	public void setServerVersion(String serverVersion) {
		this.serverVersion = serverVersion;
	}

	/** The database the result is about. */
	public String getTarget() {
		// Falls back to the title when no target was set: title "shop" and no target gives "shop",
		// and both unset gives null.
		return target != null ? target : title;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	/** The collection the result is about, or null. */
	public String getCollection() {
		return collection;
	}

	public void setRenameFunction(String collection) {
		this.collection = collection;
	}

	public String getHost() {
		// A null host becomes "", so callers never receive null.
		return host == null ? "" : host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * The query settings stay null and 0 until setQuery is called, and a result that is not a
	 * query leaves them that way.
	 */
	private String queryString;

	private String projection;

	private String sort;

	private int skip;

	private int limit;

	private String userName;

	/** For a query's result: the query, projection and sort as shell text, skip and limit (0: none). */
	public void setQuery(String queryString, String projection, String sort, int skip, int limit) {
		this.queryString = queryString;
		this.projection = projection;
		this.sort = sort;
		this.skip = skip;
		this.limit = limit;
	}

	public String getQueryString() {
		return queryString;
	}

	public String getProjection() {
		return projection;
	}

	public String getSort() {
		return sort;
	}

	public int getSkip() {
		return skip;
	}

	public int getLimit() {
		return limit;
	}

	/** The user the result was read as; empty when none. */
	public String getUserName() {
		return userName == null ? "" : userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/** The documents as the result views take them, under the collection's or database's name. */
	public DocumentList getResultNode() {
		// Builds a new list on each call. Collection "orders" names it "orders"; with no
		// collection, target "shop" (or the title when there is no target) names it "shop".
		DocumentList list = new DocumentList(collection != null ? collection : getTarget());
		list.setDocuments(entries);
		return list;
	}
}
