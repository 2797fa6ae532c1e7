/*
 * Shows a list of nodes in a JFace table with a leading row-number column and one column per child
 * key, and records which column was last clicked so that selection queries can resolve a single
 * cell. setRows merges the keys of the new rows into the existing column list, rebuilds every
 * column and then sets the input; addColumn appends one key the same way. The mouse-down listener
 * stores focusedColumn, which getSelectedNode and getNewFieldName map back to a key by subtracting
 * one for the number column. Cell text comes from the DocumentTreeView passed in, which also
 * supplies the tree viewer used while the tree view is showing.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * The table view of a results panel: one row per document (or per element of the array stepped
 * into), one column per top-level key. The cell last clicked is the selected node.
 */
public class TableSorter {

	private final TableViewer viewer;
	private final DocumentTreeView valueSource;
	private final List<String> columns = new ArrayList<>();
	private List<ComparisonNode> rows = new ArrayList<>();
	/**
	 * Table column index of the last mouse-down, -1 when it hit no cell; index 0 is the "#"
	 * column, so key columns start at 1.
	 */
	private int focusedColumn = -1;
	/**
	 * Fallback for getPrimaryNode when the table has no selection.
	 */
	private ComparisonNode primary;

	public TableSorter(Composite parent, DocumentTreeView valueSource) {
		this.valueSource = valueSource;
		viewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		// Selection in this table is by whole row, so the cell under the pointer is the only
		// source of the clicked column.
		table.addListener(SWT.MouseDown, event -> {
			ViewerCell cell = viewer.getCell(new Point(event.x, event.y));
			focusedColumn = cell == null ? -1 : cell.getColumnIndex();
		});
	}

	public Table getTable() {
		return viewer.getTable();
	}

	public TableViewer getViewer() {
		return viewer;
	}

	/** Shows the documents (or other nodes), one column per key found in them. */
	public void setRows(List<? extends ComparisonNode> nodes, ComparisonNode primary) {
		this.primary = primary;
		// Copied, so later changes to the caller's list do not change what the table and its label
		// providers see.
		this.rows = new ArrayList<>(nodes);
		// Starts from the current columns so keys seen before, or added by addColumn, keep their
		// place; LinkedHashSet keeps first-seen order and drops repeats. For example, columns [a,
		// b] and rows with keys b and c give [a, b, c].
		Set<String> keys = new LinkedHashSet<>(columns);
		for (ComparisonNode node : rows) {
			// Rows that are not containers add no keys, and their key cells show empty.
			if (node instanceof Container) {
				for (ComparisonNode child : ((Container) node).getChildren()) {
					// Null children are skipped and add no column.
					if (child != null) {
						keys.add(child.getName());
					}
				}
			}
		}
		columns.clear();
		columns.addAll(keys);
		// Columns are rebuilt before setInput so the viewer asks every new label provider for each
		// row.
		rebuildColumns();
		viewer.setInput(rows);
	}

	private void rebuildColumns() {
		// Redraw is off while all columns are disposed and recreated, and is turned back on at the
		// end.
		viewer.getTable().setRedraw(false);
		for (TableColumn column : viewer.getTable().getColumns()) {
			column.dispose();
		}
		TableViewerColumn first = new TableViewerColumn(viewer, SWT.LEFT);
		first.getColumn().setText("#");
		first.getColumn().setWidth(DpiUtils.scaleX(60));
		first.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Row numbers are 1-based positions in rows. indexOf searches the list for each
				// cell, so a row present twice shows its first position.
				return String.valueOf(rows.indexOf(element) + 1);
			}
		});
		for (String key : columns) {
			TableViewerColumn column = new TableViewerColumn(viewer, SWT.LEFT);
			column.getColumn().setText(key);
			column.getColumn().setWidth(DpiUtils.scaleX(150));
			column.getColumn().setResizable(true);
			column.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					// Each label provider captures its own key, so every column reads its own
					// field.
					ComparisonNode cell = cellOf(element, key);
					return cell == null ? "" : valueSource.valueText(cell);
				}
			});
		}
		viewer.getTable().setRedraw(true);
	}

	/**
	 * Null for a row that is not a Container; otherwise whatever getChild returns for the key.
	 * Label providers show a null cell as empty text.
	 */
	static ComparisonNode cellOf(Object row, String key) {
		return row instanceof Container ? ((Container) row).getChild(key) : null;
	}

	public void addListener(ISelectionChangedListener listener) {
		viewer.addSelectionChangedListener(listener);
	}

	/** Adds an empty column for a key no shown document has yet. */
	public void addColumn(String name) {
		// Names already shown are ignored, so no column appears twice.
		if (!columns.contains(name)) {
			columns.add(name);
			rebuildColumns();
			// Refresh makes the new, empty column draw for the rows already shown.
			viewer.refresh();
		}
	}

	/** Rows have no children here, so the tree view over the same documents expands or collapses. */
	public void setExpanded(boolean expanded) {
		if (expanded) {
			valueSource.getTreeViewer().expandAll();
		} else {
			valueSource.getTreeViewer().collapseAll();
		}
		viewer.refresh();
	}

	public void setEnabled(boolean enabled) {
		viewer.getTable().setEnabled(enabled);
	}

	public void refreshTree() {
		viewer.refresh();
	}

	/** The row of the selection (a document, or an element when stepped into an array). */
	public ComparisonNode getPrimaryNode() {
		Object row = viewer.getStructuredSelection().getFirstElement();
		// With no row selected, falls back to the primary node given to setRows.
		return row instanceof ComparisonNode ? (ComparisonNode) row : primary;
	}

	/** The node in the clicked cell of the selected row, or null for an empty cell. */
	public ComparisonNode getSelectedNode() {
		Object row = viewer.getStructuredSelection().getFirstElement();
		if (row == null) {
			return null;
		}
		// Index 0 (the number column), -1 (no cell) or an index past the key list selects the
		// whole row.
		if (focusedColumn <= 0 || focusedColumn > columns.size()) {
			return (ComparisonNode) row;
		}
		// Minus one skips the number column: table column 2 maps to columns.get(1).
		return cellOf(row, columns.get(focusedColumn - 1));
	}

	/** The key of the clicked column when its cell is empty, else "". */
	public String getNewFieldName() {
		// Only a key column whose cell is empty in the selected row yields a name, so a new field
		// is offered there and nowhere else.
		if (focusedColumn <= 0 || focusedColumn > columns.size() || getSelectedNode() != null) {
			return "";
		}
		return columns.get(focusedColumn - 1);
	}

	/** The type the other rows have in that column; STRING when none has it. */
	public ValueType getTypeForField(String field) {
		// The first row, in row order, that has the field decides the type.
		for (ComparisonNode row : rows) {
			ComparisonNode cell = cellOf(row, field);
			if (cell != null) {
				return cell.getType();
			}
		}
		return ValueType.STRING;
	}

	/** The nodes from the document down to the selected row. */
	public List<ComparisonNode> getPathNodes() {
		List<ComparisonNode> path = new ArrayList<>();
		// Walks up the parents from the selected row and inserts each at the front, so the list
		// runs outermost first. It stops before a Document2 node or at the top, so the Document2
		// itself is not included.
		for (ComparisonNode node = getPrimaryNode(); node != null && !(node instanceof Document2); node = node.getParent()) {
			path.add(0, node);
		}
		return path;
	}

	public int getPathStart() {
		return 0;
	}

	/** The array the selected cell (or row) belongs to; while the tree view shows, its selected node's. */
	public ArrayField getSelectedArray() {
		ComparisonNode node = getSelectedNode();
		// The table's parent is cast to ContextNode. When that node's tree view is showing, the
		// tree's selection replaces the table cell, and only a single selected tree node counts.
		if (!((ContextNode) viewer.getTable().getParent()).isTableViewSelected()) {
			IStructuredSelection treeSelection = valueSource.getTreeViewer().getStructuredSelection();
			node = treeSelection.size() == 1 ? (ComparisonNode) treeSelection.getFirstElement() : null;
		}
		if (node instanceof ArrayField) {
			return (ArrayField) node;
		}
		// A node inside an array yields that array.
		if (node != null && node.getParent() instanceof ArrayField) {
			return (ArrayField) node.getParent();
		}
		return null;
	}
}
