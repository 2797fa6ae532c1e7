/*
 * Declares the document commands a results panel must implement, with no behaviour of its own. The
 * three view selectors return a boolean, and every other command returns nothing. The bulk update
 * and remove commands take a selectedSearchQuery flag. editDocumentJsonAt takes a click position
 * and a selection length on top of what editDocumentJson needs. The reference, path and value
 * methods receive the node they act on directly instead of using the selection.
 */
package unnamed;

import java.util.List;

/**
 * The document commands of a results panel, called from its context menu, its toolbar and the
 * main window's Edit and View menus.
 */
public interface DocumentActions {

	boolean selectTreeView();

	boolean selectTableView();

	boolean selectJsonView();

	void copySelection(CopyKind copyKind);

	void copyDocuments();

	void pasteDocuments();

	void insertDocument();

	void refreshSelectedDocument();

	void deleteDocument();

	void editValue();

	void updateDocuments(boolean selectedSearchQuery);

	void removeDocuments(boolean selectedSearchQuery);

	void renameFieldDialog();

	void addField();

	void addElement();

	void removeItem();

	void removeSelectedItems();

	void addSubField();

	void addTableColumn();

	void viewDocumentJsonDialog();

	void editDocumentJson();

	void editDocumentJsonAt(int clickPos, int selLength);

	/** Opens the document a reference (DBRef or id) points to. */
	void followReference(ComparisonNode node, List referenceFields, int limit, String currentDb, ValueType valueType,
			Object referenceId, ReferenceCallback collectionName);

	/** Shows the node under the given dotted path. */
	void showPath(ComparisonNode node, String path);

	/** Stores a new value in the node. */
	void updateValue(ComparisonNode node, ValueType valueType, Object value);

	/** Shows the focused document as JSON. */
	void viewDocumentJson();

	/** Shows details of the focused document. */
	void showDocumentDetails();
}
