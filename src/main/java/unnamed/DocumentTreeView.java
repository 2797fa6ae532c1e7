/*
 * Builds a JFace tree viewer with three text columns, each labelled by a small function over
 * ComparisonNode, plus a content provider that walks documents, objects and arrays. Values are
 * rendered by the QueryRenderer passed in, while containers show their size instead. A comparator
 * sorts sibling keys by name only in alphabetical mode, and setAlphaKeys refreshes the viewer so a
 * changed mode takes effect.
 */
package unnamed;

import java.util.List;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

/**
 * The tree view of a results panel: one row per document, field or element, with Key, Value and
 * Type columns.
 */
public class DocumentTreeView {

	private final TreeViewer viewer;
	private final QueryRenderer formatter;
	private boolean alphaKeys;

	public DocumentTreeView(Composite parent, QueryRenderer formatter) {
		this.formatter = formatter;
		// VIRTUAL lets the tree create items as they are shown; MULTI allows several rows to be
		// selected.
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.VIRTUAL | SWT.BORDER);
		Tree tree = viewer.getTree();
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		addColumn("Key", 260, node -> node.getName());
		addColumn("Value", 360, this::valueText);
		// Documents show as "Document"; every other node gets the renderer's type name.
		addColumn("Type", 110, node -> node instanceof Document2 ? "Document" : formatter.renderType(node));
		viewer.setContentProvider(new Content());
		viewer.setComparator(new ViewerComparator() {
			@Override
			public int compare(Viewer v, Object a, Object b) {
				// Documents and array elements keep their order; object keys are sorted only in
				// alphabetical mode.
				if (!alphaKeys || !(a instanceof ComparisonNode) || a instanceof Document2
						|| ((ComparisonNode) a).getParent() instanceof ArrayField) {
					return 0;
				}
				// Names pass through String.valueOf, so a null name sorts as the text "null"
				// instead of throwing.
				return String.valueOf(((ComparisonNode) a).getName()).compareTo(String.valueOf(((ComparisonNode) b).getName()));
			}
		});
	}

	private void addColumn(String title, int width, java.util.function.Function<ComparisonNode, String> text) {
		TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.LEFT);
		column.getColumn().setText(title);
		column.getColumn().setWidth(DpiUtils.scaleX(width));
		column.getColumn().setResizable(true);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// An element that is not a node, e.g. from a plain List input, shows its string
				// form in every column.
				return element instanceof ComparisonNode ? text.apply((ComparisonNode) element) : String.valueOf(element);
			}
		});
	}

	String valueText(ComparisonNode node) {
		// Containers show their size instead of their content, with the word built by
		// StringUtils2.pluralSuffix.
		if (node instanceof ArrayField) {
			int n = ((ArrayField) node).getElements().size();
			return "[ " + n + StringUtils2.pluralSuffix(" element", n) + " ]";
		}
		if (node instanceof EmbeddedDocument) {
			int n = ((EmbeddedDocument) node).getFields().size();
			return "{ " + n + StringUtils2.pluralSuffix(" field", n) + " }";
		}
		// If rendering fails, the raw value's string form is shown instead, so one bad value does
		// not break the row.
		try {
			return formatter.renderValue(node);
		} catch (RuntimeException e) {
			return String.valueOf(node.getValue());
		}
	}

	public void setAlphaKeys(boolean alphaKeys) {
		this.alphaKeys = alphaKeys;
		// The viewer is refreshed only once it has input; before that the flag is just stored for
		// the first render.
		if (viewer.getInput() != null) {
			viewer.refresh();
		}
	}

	public TreeViewer getTreeViewer() {
		return viewer;
	}

	/** Copies, not the shown nodes, are handed to removals: never in this view. */
	public boolean isCopyMode() {
		return false;
	}

	public void addListener(ISelectionChangedListener listener) {
		viewer.addSelectionChangedListener(listener);
	}

	/** Children of documents, objects and arrays; the document trees of results, schema and compare share it. */
	static class Content implements ITreeContentProvider {
		@Override
		public Object[] getElements(Object input) {
			if (input instanceof DocumentList) {
				return ((DocumentList) input).getDocuments().toArray();
			}
			if (input instanceof Container) {
				// Null children are dropped so the viewer never receives a null element.
				return ((Container) input).getChildren().stream().filter(c -> c != null).toArray();
			}
			if (input instanceof List) {
				// A plain List is shown element by element, e.g. documents without a DocumentList
				// around them.
				return ((List<?>) input).toArray();
			}
			return new Object[0];
		}

		@Override
		public Object[] getChildren(Object parent) {
			// Children use the same dispatch as roots, but hasChildren reports only Containers, so
			// only those get an expand arrow.
			return getElements(parent);
		}

		@Override
		public Object getParent(Object element) {
			return element instanceof ComparisonNode ? ((ComparisonNode) element).getParent() : null;
		}

		@Override
		public boolean hasChildren(Object element) {
			return element instanceof Container && ((Container) element).hasChildren();
		}
	}
}
