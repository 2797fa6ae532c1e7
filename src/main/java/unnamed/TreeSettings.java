/*
 * Mutable per-view settings with defaults: auto refresh is on and "_id" is the identifying field.
 * The setters store any value, null included, without checks.
 */
package unnamed;

/**
 * How a results view (a ContextNode) treats its documents: whether it reads them again by itself
 * (auto refresh), and the field whose value identifies a document (the filter; "_id" unless set),
 * which names the documents and finds one again after a reload.
 */
public class TreeSettings {

	private boolean autoRefresh = true;
	private String filter = "_id";

	public boolean isAutoRefresh() {
		return autoRefresh;
	}

	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}
}
