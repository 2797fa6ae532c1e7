/*
 * Receives a server result that is read all at once: a parent node, a title, a description, then
 * the result documents one at a time.
 */
package unnamed;

/**
 * A result read from the server as a whole (statistics, server status, build info): a title (the
 * database), a description and the result documents, under a parent node or none.
 */
public interface FieldEntry {

	void setParent(ComparisonNode parent);

	void setTitle(String title);

	void setDescription(String description);

	void addEntry(Document2 entry);
}
