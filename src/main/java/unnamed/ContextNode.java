/*
 * Stacks a tree, a table and a JSON panel in a StackLayout and shows one at a time over one
 * document list. The view on top decides how refreshViews fills it and how the selection is read,
 * so most methods branch on it. A stack of stepped-into containers narrows what is shown: stepInto
 * pushes, stepOut pops and setDocumentList empties it. getMenuState turns the selection into
 * enabled commands. ShortcutKeys maps keys to the callbacks when these implement DocumentActions.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

/**
 * The document views of a results panel: tree, table and JSON, stacked so one shows at a time, over
 * the same document list. It answers what is selected and which commands the selection allows.
 */
public class ContextNode extends Composite {

	private final ResultsCallbacks callbacks;
	private final QueryRenderer formatter;
	private final BsonConverter converter;
	private final StackLayout stack = new StackLayout();
	private final DocumentTreeView treeView;
	private final TableSorter tableView;
	private final JsonPanel jsonPanel;
	private final Menu menu;
	private DocumentList documentList;
	/** The containers stepped into, innermost last; empty at the document level. */
	private final Deque<Container> steps = new ArrayDeque<>();
	/**
	 * Starts editable; initView, setEditable and init change it.
	 */
	private boolean editable = true;

	public ContextNode(Composite parent, ResultsCallbacks callbacks, QueryRenderer formatter, Object unused, AppProperties options) {
		super(parent, SWT.NONE);
		this.callbacks = callbacks;
		// A null formatter is replaced by a BsonConverter; the JSON panel's converter is the
		// formatter itself when it is one, else a separate BsonConverter.
		this.formatter = formatter == null ? new BsonConverter() : formatter;
		this.converter = this.formatter instanceof BsonConverter ? (BsonConverter) this.formatter : new BsonConverter();
		setLayout(stack);
		treeView = new DocumentTreeView(this, this.formatter);
		tableView = new TableSorter(this, treeView);
		// The JSON panel's callback pastes documents, and only when the callbacks implement
		// DocumentActions.
		jsonPanel = new JsonPanel(this, () -> {
			if (callbacks instanceof DocumentActions) {
				((DocumentActions) callbacks).pasteDocuments();
			}
		});
		// One pop-up menu is shared by all three views, each with the same key listener.
		menu = new Menu(getShell(), SWT.POP_UP);
		for (Control c : new Control[] { treeView.getTreeViewer().getTree(), tableView.getTable(), jsonPanel.getControl() }) {
			c.setMenu(menu);
			c.addKeyListener(new ShortcutKeys());
		}
		// Double-clicking edits only a single selected non-container node; double-clicking a
		// container starts nothing here.
		treeView.getTreeViewer().addDoubleClickListener(e -> {
			if (callbacks instanceof DocumentActions && getSelectedNode() != null && !(getSelectedNode() instanceof Container)) {
				((DocumentActions) callbacks).editValue();
			}
		});
		// The tree is on top until initView or a show method picks another view.
		stack.topControl = treeView.getTreeViewer().getTree();
	}

	/**
	 * Sets the first view and the display settings. A read-only view offers no edit commands.
	 */
	public void initView(boolean editable, ViewMode2 mode, boolean alphaKeys, ExportField jsonStyle) {
		this.editable = editable;
		treeView.setAlphaKeys(alphaKeys);
		jsonPanel.setStyle(jsonStyle);
		// A null mode means the tree view.
		switch (mode == null ? ViewMode2.TREE_VIEW : mode) {
		case TABLE_VIEW:
			showTableView();
			break;
		case JSON_VIEW:
			showJsonView();
			break;
		default:
			showTreeView();
		}
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setAlphaKeys(boolean alphaKeys) {
		treeView.setAlphaKeys(alphaKeys);
		// The change applies at once by refilling the view shown.
		refreshViews();
	}

	public void setJsonStyle(ExportField style) {
		jsonPanel.setStyle(style);
		refreshViews();
	}

	public void setFocusAdapter(FocusAdapter adapter) {
		treeView.getTreeViewer().getTree().addFocusListener(adapter);
		tableView.getTable().addFocusListener(adapter);
		jsonPanel.getControl().addFocusListener(adapter);
	}

	/** A read-only view offers no edit commands. */
	public void init(boolean readOnly) {
		// The same flag setEditable sets, inverted.
		this.editable = !readOnly;
	}

	/** Hears the tree view's expand and collapse; null adds none. */
	public void setTreeListener(org.eclipse.jface.viewers.ITreeViewerListener listener) {
		if (listener != null) {
			treeView.getTreeViewer().addTreeListener(listener);
		}
	}

	public DocumentTreeView getTreeView() {
		return treeView;
	}

	public TableSorter getTableView() {
		return tableView;
	}

	public JsonPanel getJsonPanel() {
		return jsonPanel;
	}

	public boolean isTreeViewSelected() {
		// The shown view is found by comparing the stack's top control with each view's control.
		return stack.topControl == treeView.getTreeViewer().getTree();
	}

	public boolean isTableViewSelected() {
		return stack.topControl == tableView.getTable();
	}

	public boolean isJsonViewSelected() {
		return stack.topControl == jsonPanel.getControl();
	}

	public void showTreeView() {
		show(treeView.getTreeViewer().getTree());
	}

	public void showTableView() {
		show(tableView.getTable());
	}

	public void showJsonView() {
		show(jsonPanel.getControl());
	}

	private void show(Control control) {
		// Only the newly shown view is refilled, as refreshViews fills just the visible one.
		stack.topControl = control;
		refreshViews();
		// layout(true) makes the StackLayout show the new top control.
		layout(true);
	}

	public void focus() {
		if (stack.topControl != null && !stack.topControl.isDisposed()) {
			stack.topControl.setFocus();
		}
	}

	public DocumentList getDocumentList() {
		return documentList;
	}

	public void setDocumentList(DocumentList list) {
		this.documentList = list;
		// A new list drops any stepped-into containers, back to document level.
		steps.clear();
		refreshViews();
	}

	/** The documents, or the children of the container stepped into. */
	private List<ComparisonNode> shownRows() {
		List<ComparisonNode> rows = new ArrayList<>();
		if (!steps.isEmpty()) {
			// peekLast is the innermost container stepped into; its null children are skipped.
			for (ComparisonNode child : steps.peekLast().getChildren()) {
				if (child != null) {
					rows.add(child);
				}
			}
		} else if (documentList != null) {
			rows.addAll(documentList.getDocuments());
		}
		return rows;
	}

	/** Shows the current list in the visible view. */
	public void refreshViews() {
		if (isDisposed()) {
			return;
		}
		if (isTreeViewSelected()) {
			// The tree takes as its input the list itself or the innermost container.
			Object input = steps.isEmpty() ? documentList : steps.peekLast();
			treeView.getTreeViewer().setInput(input);
		} else if (isTableViewSelected()) {
			// The table gets the rows and the current container, which is null at document level.
			tableView.setRows(shownRows(), steps.peekLast());
		} else if (documentList != null) {
			List<Document2> docs = new ArrayList<>();
			for (ComparisonNode node : shownRows()) {
				// Only Document2 rows are rendered as JSON.
				if (node instanceof Document2) {
					docs.add((Document2) node);
				}
			}
			if (steps.isEmpty()) {
				jsonPanel.setDocuments(docs, converter);
			} else {
				// Once stepped in, the JSON view shows the whole document holding the container.
				jsonPanel.setDocuments(java.util.Collections.singletonList(steps.peekLast().getDocument()), converter);
			}
		}
	}

	private IStructuredSelection structuredSelection() {
		if (isTreeViewSelected()) {
			return treeView.getTreeViewer().getStructuredSelection();
		}
		if (isTableViewSelected()) {
			return tableView.getViewer().getStructuredSelection();
		}
		// Null for the JSON view, which keeps its own selection of documents.
		return null;
	}

	/** The selected nodes, or in the JSON view the selected documents. */
	public List getSelectedValues() {
		if (isJsonViewSelected()) {
			// Both branches return a new list, not the viewer's own.
			return new ArrayList<>(jsonPanel.getSelectedDocuments());
		}
		IStructuredSelection sel = structuredSelection();
		return sel == null ? new ArrayList<>() : new ArrayList<>(sel.toList());
	}

	public List getSelectedItems() {
		return getSelectedValues();
	}

	/** The documents the selected nodes belong to, each once. */
	public List getSelectedDocuments() {
		List<Document2> docs = new ArrayList<>();
		for (Object o : getSelectedValues()) {
			// Each node maps to its document, each document kept once in first-seen order; e.g.
			// two fields of one document give that document once.
			Document2 doc = o instanceof ComparisonNode ? ((ComparisonNode) o).getDocument() : null;
			if (doc != null && !docs.contains(doc)) {
				docs.add(doc);
			}
		}
		return docs;
	}

	public Document2 getSelectedDocument() {
		ComparisonNode node = getFocusedNode();
		return node == null ? null : node.getDocument();
	}

	public int getSelectionCount() {
		return getSelectedValues().size();
	}

	/** The single selected node (the clicked cell in the table view). */
	public ComparisonNode getSelectedNode() {
		if (isTableViewSelected()) {
			// The table selects rows, so the clicked cell's node comes from the table itself.
			return tableView.getSelectedNode();
		}
		List values = getSelectedValues();
		// None or several selected gives null.
		return values.size() == 1 ? (ComparisonNode) values.get(0) : null;
	}

	/** The first selected node, also within a larger selection. */
	public ComparisonNode getFocusedNode() {
		if (isTableViewSelected()) {
			ComparisonNode node = tableView.getSelectedNode();
			// Without a clicked cell, the table's primary node is used.
			return node != null ? node : tableView.getPrimaryNode();
		}
		List values = getSelectedValues();
		return values.isEmpty() ? null : (ComparisonNode) values.get(0);
	}

	public void selectNode(ComparisonNode node) {
		if (node == null) {
			return;
		}
		if (isTreeViewSelected()) {
			// The true argument also scrolls the node into view.
			treeView.getTreeViewer().setSelection(new org.eclipse.jface.viewers.StructuredSelection(node), true);
		} else if (isTableViewSelected()) {
			// The table's rows are documents, so the node's document is selected.
			tableView.getViewer().setSelection(new org.eclipse.jface.viewers.StructuredSelection(node.getDocument()), true);
		}
	}

	public void updateNode(ComparisonNode node) {
		if (isTreeViewSelected()) {
			// In the tree only this node's label is updated; the other views are refilled whole.
			treeView.getTreeViewer().update(node, null);
		} else {
			refreshViews();
		}
	}

	public void notifyChange(ComparisonNode node, ChangeKind kind) {
		if (isTreeViewSelected()) {
			// In the tree only the node's subtree is refreshed; the other views are refilled
			// whole.
			treeView.getTreeViewer().refresh(node);
		} else {
			refreshViews();
		}
	}

	public void refreshDocument(Document2 doc) {
		if (isTreeViewSelected() && doc != null) {
			treeView.getTreeViewer().refresh(doc);
			treeView.getTreeViewer().refresh();
		} else {
			refreshViews();
		}
	}

	public void replaceDocument(Document2 oldDoc, Document2 newDoc) {
		if (documentList != null) {
			List<Document2> docs = documentList.getDocuments();
			// The new document takes the old one's place; if the old one is not in the list,
			// nothing is replaced, but the views are still refilled and the new one selected.
			int index = docs.indexOf(oldDoc);
			if (index >= 0) {
				docs.set(index, newDoc);
			}
		}
		refreshViews();
		selectNode(newDoc);
	}

	/** Shows the selected object or array on its own; Step Out goes back. */
	public boolean stepInto() {
		ComparisonNode node = getSelectedNode();
		// Any container is pushed, a document included; anything else returns false and changes
		// nothing.
		if (!(node instanceof Container) || node instanceof Document2 && steps.isEmpty() && !isTableViewSelected()) {
			if (!(node instanceof Container)) {
				return false;
			}
		}
		steps.addLast((Container) node);
		refreshViews();
		return true;
	}

	public boolean stepOut() {
		if (steps.isEmpty()) {
			return false;
		}
		// The container just left is selected again at the outer level.
		Container left = steps.removeLast();
		refreshViews();
		selectNode(left);
		return true;
	}

	/** Which commands the selection allows. */
	public MenuContext getMenuState() {
		MenuContext mc = new MenuContext();
		List values = getSelectedValues();
		ComparisonNode node = getSelectedNode();
		mc.singleItemSelected = values.size() == 1;
		mc.multipleItemsSelected = values.size() > 1;
		mc.canRefreshView = true;
		// Copy Value covers one node outside the JSON view, otherwise Copy Selection covers any
		// non-empty selection, so the two are never both on.
		mc.canCopyValue = mc.singleItemSelected && !isJsonViewSelected();
		mc.canCopySelection = values.size() > 0 && !mc.canCopyValue;
		mc.canExpand = isTreeViewSelected() && node instanceof Container;
		mc.canExpandAll = mc.canExpand;
		mc.canCollapse = mc.canExpand;
		mc.canStepInto = !isJsonViewSelected() && node instanceof Container;
		mc.canStepOut = !steps.isEmpty();
		// Following a reference is offered for DBRef and ObjectId values.
		mc.canFollowReference = node != null && (node.getType() == ValueType.DBREF || node.getType() == ValueType.OBJECT_ID);
		if (editable) {
			// A field is a selected non-document node with a parent, outside the JSON view.
			boolean field = node != null && !(node instanceof Document2) && node.getParent() != null && !isJsonViewSelected();
			mc.canInsertDocument = true;
			mc.canPaste = true;
			mc.canUpdateDialog = true;
			mc.canViewJson = getFocusedNode() != null;
			mc.canEditJson = mc.canViewJson;
			mc.canRefreshDocument = mc.canViewJson;
			// Remove Selection takes a multiple selection or any JSON selection; otherwise Remove
			// Document takes a single document.
			mc.canRemoveSelection = values.size() > 1 || isJsonViewSelected() && values.size() > 0;
			mc.canRemoveDocument = !mc.canRemoveSelection && node instanceof Document2;
			mc.canEditValue = field && !(node instanceof Container);
			// An object's fields may be removed and renamed unless they are the document id; an
			// array's elements may only be removed.
			mc.canRemoveField = field && node.getParent() instanceof EmbeddedDocument && !node.isDocumentId();
			mc.canRemoveElement = field && node.getParent() instanceof ArrayField;
			mc.canRenameField = mc.canRemoveField;
			// An array or one of its elements allows Add Element; any other selected node outside
			// JSON allows Add Field.
			mc.canAddElement = node instanceof ArrayField || mc.canRemoveElement;
			mc.canAddField = !mc.canAddElement && node != null && !isJsonViewSelected();
			// A field column needs the table view, no selected node and a new field name typed in.
			mc.canAddFieldColumn = isTableViewSelected() && node == null && !tableView.getNewFieldName().isEmpty();
			mc.canAddTableColumn = isTableViewSelected();
			mc.canSaveLoadFile = field && node.getType() == ValueType.BINARY;
		} else {
			mc.canViewJson = getFocusedNode() != null;
		}
		mc.canRefresh = mc.canRefreshDocument;
		mc.canOpen = mc.canStepInto;
		mc.canEdit = mc.canStepIntoIndividually;
		mc.canDelete = mc.canStepOut;
		return mc;
	}

	/** How this view treats its documents (the current operations panel sets it). */
	private final TreeSettings settings = new TreeSettings();

	public TreeSettings getSettings() {
		return settings;
	}

	/** The context menu's keys, which a pop-up menu does not take by itself. */
	class ShortcutKeys extends KeyAdapter {
		@Override
		public void keyPressed(KeyEvent e) {
			// Without DocumentActions no key does anything; when read-only only F3, which views
			// the JSON, gets through.
			if (!(callbacks instanceof DocumentActions) || !editable && e.keyCode != SWT.F3) {
				return;
			}
			DocumentActions actions = (DocumentActions) callbacks;
			// MOD1 is the platform's main modifier, Ctrl or Command.
			boolean mod1 = (e.stateMask & SWT.MOD1) != 0;
			boolean shift = (e.stateMask & SWT.SHIFT) != 0;
			// The first matching test wins, so Shift+Del deletes the document before plain Del is
			// checked.
			if (mod1 && e.keyCode == 'd') {
				actions.insertDocument();
			} else if (e.keyCode == SWT.F3) {
				actions.viewDocumentJsonDialog();
			} else if (mod1 && e.keyCode == 'j') {
				actions.editDocumentJson();
			} else if (mod1 && e.keyCode == 'e') {
				actions.editValue();
			} else if (mod1 && e.keyCode == 'u') {
				actions.updateDocuments(false);
			} else if (e.keyCode == SWT.F8) {
				actions.removeDocuments(false);
			} else if (mod1 && e.keyCode == 'k') {
				actions.addField();
			} else if (mod1 && e.keyCode == 'c' && !isJsonViewSelected()) {
				actions.copySelection(CopyKind.VALUE_AS_TEXT);
			} else if (mod1 && e.keyCode == 'v') {
				actions.pasteDocuments();
			} else if (shift && e.keyCode == SWT.DEL) {
				actions.deleteDocument();
			} else if (e.keyCode == SWT.DEL) {
				// Del removes the whole selection when several items are selected, else the single
				// item.
				if (getSelectionCount() > 1) {
					actions.removeSelectedItems();
				} else {
					actions.removeItem();
				}
			} else if (e.keyCode == SWT.CR && !isJsonViewSelected() && getSelectedNode() instanceof Container && !isTreeViewSelected()) {
				stepInto();
			} else if (e.keyCode == SWT.BS) {
				stepOut();
			} else if (mod1 && e.keyCode == 'r' && callbacks instanceof QueryTarget) {
				((QueryTarget) callbacks).refresh();
			}
		}
	}
}
