/*
 * Builds the connection list table: a four-column SWT table wrapped in a JFace TableViewer. Each
 * column gets its own label provider, and Ctrl/Command+A selects all rows. Callers feed rows
 * through getViewer().setInput, since the content provider is an ArrayContentProvider and so needs
 * an array or a Collection. Every provider and the key listener receive this table as their owner;
 * the key listener reads its table field.
 */
package unnamed;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class ConnectionTable {

	private TableViewer viewer;
	Table table;

	/**
	 * The default style is multi-select with full-row selection, a border and both scroll bars.
	 */
	public static final int STYLE_FLAGS = SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL;

	public ConnectionTable(Composite composite, boolean treeMode) {
		// Tree mode adds SWT.CHECK, which puts a checkbox on each row.
		int extraStyles = treeMode ? SWT.CHECK : 0;
		buildTable(composite, STYLE_FLAGS | extraStyles);
	}

	/**
	 * Uses the caller's style bits exactly and does not add STYLE_FLAGS.
	 */
	public ConnectionTable(Composite composite, int style) {
		buildTable(composite, style);
	}

	public ConnectionTable(Composite composite) {
		this(composite, false);
	}

	protected void buildTable(Composite composite, int style) {
		table = new Table(composite, style);
		table.setHeaderVisible(true);
		// Grid lines are hidden on Windows and shown on every other platform.
		if (Platform.isWindows()) {
			table.setLinesVisible(false);
		} else {
			table.setLinesVisible(true);
		}

		// The first column has no header text; it holds only the colour icon.
		TableColumn colIcon = new TableColumn(table, SWT.NONE);
		TableColumn colName = new TableColumn(table, SWT.NONE);
		colName.setText("Name");
		TableColumn colServer = new TableColumn(table, SWT.NONE);
		colServer.setText("DB Server");
		TableColumn colSecurity = new TableColumn(table, SWT.NONE);
		colSecurity.setText("Security");

		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		// Weights are relative. With 2, 20, 15 and 25 (a total of 62), the icon column gets about
		// 3% of the width and Security about 40%. The icon weight is 2 whether or not SWT.CHECK is
		// set.
		tableColumnLayout.setColumnData(colIcon, new ColumnWeightData((table.getStyle() & SWT.CHECK) > 0 ? 2 : 2));
		tableColumnLayout.setColumnData(colName, new ColumnWeightData(20));
		tableColumnLayout.setColumnData(colServer, new ColumnWeightData(15));
		tableColumnLayout.setColumnData(colSecurity, new ColumnWeightData(25));

		viewer = new TableViewer(table);
		TableViewerColumn colIconModel = new TableViewerColumn(viewer, colIcon);
		TableViewerColumn colNameModel = new TableViewerColumn(viewer, colName);
		TableViewerColumn colServerModel = new TableViewerColumn(viewer, colServer);
		TableViewerColumn colSecurityModel = new TableViewerColumn(viewer, colSecurity);

		viewer.setContentProvider(new ArrayContentProvider());

		colIconModel.setLabelProvider(new ConnectionIconProvider(this));
		colNameModel.setLabelProvider(new ServerIconProvider(this));
		colServerModel.setLabelProvider(new AddressColumnProvider(this));
		colSecurityModel.setLabelProvider(new SecurityColumnProvider(this));

		// A TableColumnLayout is applied to the table's parent, so this composite should hold only
		// this table.
		composite.setLayout(tableColumnLayout);
		addKeyListeners();
	}

	protected void addKeyListeners() {
		getTable().addKeyListener(new SelectAllKeyListener(this));
	}

	public Table getTable() {
		return table;
	}

	public TableViewer getViewer() {
		return viewer;
	}

}
