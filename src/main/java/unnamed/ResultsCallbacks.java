/*
 * Callback contract between a results panel and the code that fetches, edits and compares its
 * documents. Additions and removals are overloaded for each kind of node; edits arrive as value,
 * add-field and rename requests on a ComparisonNode; the remaining calls report results, failures,
 * messages and status. Implementations must accept calls made off the display thread.
 */
package unnamed;

import org.eclipse.jface.viewers.TreeViewer;

/**
 * What the document service and the views report back to a results panel. Calls may come from
 * worker threads; the panel moves its UI work to the display thread.
 */
public interface ResultsCallbacks {

	/**
	 * One overload per node type, so the implementation is chosen by the static type of the
	 * target.
	 */
	void onDocumentAdded(Document2 target, TreeViewer viewer);

	void onDocumentAdded(EmbeddedDocument target, TreeViewer viewer);

	void onDocumentAdded(ArrayField target, TreeViewer viewer);

	void onDocumentRemoved(Document2 target, TreeViewer viewer);

	void onDocumentRemoved(EmbeddedDocument target, TreeViewer viewer);

	void onDocumentRemoved(ArrayField target, TreeViewer viewer);

	void setValue(ComparisonNode target, ValueType type, Object value);

	void addField(ComparisonNode parentObject, java.util.List path, int pathStart, String field, ValueType newType,
			Object newValue, FieldAddCallback callback);

	void renameField(ComparisonNode target, String name);

	void selectionChanged();

	void setResult(QueryResult result, boolean showElapsed);

	void onFetchFailed(String error);

	void onNodeChanged(ComparisonNode field);

	void onNodeRemoved(ComparisonNode field);

	void notifyChange(ComparisonNode field, ChangeKind kind);

	void refreshDocument(Document2 document);

	/**
	 * Lets callers hand their own work to the display thread, using the same path the
	 * implementation uses.
	 */
	void asyncExecOnUiThread(Runnable run);

	void showInformation(String title, String message);

	void showRefreshPrompt(String title, String message, boolean offerRefresh);

	void showRefreshConfirm(String title, String message);

	void clearStatus();

	boolean isCurrentRequest(int reqId);

	void showInfo(String title, String message);

	void showDocumentCount(long count);

	void onUpdateError(ComparisonNode field, Object oldValue, String error);

	void onRenameError(ComparisonNode field, String oldName, String error);

	void replaceDocument(Document2 oldDoc, Document2 newDoc);

	void onDocumentChanged(Document2 treeChange);

	DocumentList getDocumentList();

	BusyDrawable getBusyDrawable();

	void onReset();
}
