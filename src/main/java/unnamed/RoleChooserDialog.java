/*
 * A dialog for picking roles. The user chooses a non-system database from a combo, then types a
 * role name, selects rows in that database's role table, or both. loadRoles reuses an entry in
 * rolesByDatabase when one exists; otherwise it requests the roles through
 * RoleManager.openWithFlags, with callbacks bound to that database. On OK, the typed name and
 * every selected RoleInfo are appended to selectedRoles, which callers read through
 * getSelectedRoles.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class RoleChooserDialog extends BaseDialog {

	protected String database;
	protected DatabaseConnection connection;
	protected RoleManager service;

	/**
	 * Maps a database name to its role list. loadRoles shows an existing entry instead of fetching
	 * the roles again.
	 */
	protected HashMap rolesByDatabase = new HashMap();
	/**
	 * Filled only by okPressed; getSelectedRoles returns this same list.
	 */
	protected List selectedRoles = new ArrayList();

	protected Text roleNameText;
	protected Label roleNameLabel;
	protected Label chooseRolesLabel;
	Combo databaseCombo;
	Table roleTable;
	private TableViewer roleViewer;

	/**
	 * Label for the OK button. It must be set before the button bar is created, or the new label
	 * will not show.
	 */
	protected String addButtonLabel = "Add";

	public RoleChooserDialog(Shell shell, RoleManager service,
			DatabaseConnection connection, String database) {
		super(shell);
		this.service = service;
		this.connection = connection;
		this.database = database;
		setTitle2("Choose Role(s)");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		// The height hint is two thirds of the clamped shell height; a clamped 900 pixels gives
		// 600. The width hint is 450.
		composite.setLayoutData(GridDataBuilder.swtDefaults()
				.align(SWT.FILL, SWT.FILL).grab(true, true)
				.hint(450, WidgetUtils.clampHeight(getShell().getSize().y) * 2 / 3)
				.create());

		Label databaseLabel = new Label(composite, 0);
		databaseLabel.setText("Select database where roles are defined:");

		databaseCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		databaseCombo.setLayoutData(GridDataBuilder.swtDefaults()
				.align(SWT.FILL, SWT.FILL).grab(true, false).create());
		databaseCombo.setText(database);

		// Counts only the databases actually added, so it stays aligned with combo positions. If
		// system database admin is skipped, sales, the next name, lands at index 0.
		int index = 0;
		for (String name : (List<String>) connection.getDatabaseNames()) {
			if (!DatabaseNode.isSystemDatabase(name)) {
				databaseCombo.add(name);
				if (name.equals(database))
					databaseCombo.select(index);
				index++;
			}
		}

		// When the requested database was not listed, the first entry is selected instead, so
		// refreshRoles has something to load.
		if ((databaseCombo.getSelectionIndex() == -1)
				&& (databaseCombo.getItemCount() > 0))
			databaseCombo.select(0);

		databaseCombo.addSelectionListener(new DatabaseSelectionListener2(this));

		roleNameLabel = new Label(composite, 0);
		roleNameLabel.setText("Enter role name:");

		roleNameText = new Text(composite, SWT.BORDER);
		roleNameText.setLayoutData(GridDataBuilder.swtDefaults()
				.align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		roleNameText.addKeyListener(new RoleNameKeyListener(this));

		chooseRolesLabel = new Label(composite, SWT.NONE);
		chooseRolesLabel.setText("Or choose role(s):");

		Composite tableContainer = new Composite(composite, SWT.NONE);
		tableContainer.setLayoutData(GridDataBuilder.swtDefaults()
				.align(SWT.FILL, SWT.FILL).grab(true, true).create());
		roleTable = new Table(tableContainer, SWT.BORDER | SWT.MULTI
				| SWT.H_SCROLL | SWT.V_SCROLL);
		roleTable.setHeaderVisible(false);
		roleTable.setLinesVisible(false);
		roleTable.addKeyListener(new RoleTableKeyListener(this));
		roleTable.addMouseListener(new RoleTableMouseListener(this));

		// A single column fills the full width through weight 1 in the TableColumnLayout. With
		// headers and lines hidden, the table reads as a list.
		TableColumn column = new TableColumn(roleTable, SWT.NONE);

		TableColumnLayout layout = new TableColumnLayout();
		layout.setColumnData(column, new ColumnWeightData(1));
		tableContainer.setLayout(layout);

		roleViewer = new TableViewer(roleTable);

		new TableViewerColumn(roleViewer, column);
		roleViewer.setLabelProvider(new RoleLabelProvider(this));
		// Rows are ordered by the ViewerSorter's default comparison of their label text.
		roleViewer.setSorter(new ViewerSorter());
		roleViewer.setContentProvider(new ArrayContentProvider());

		refreshRoles();

		return composite;
	}

	/**
	 * Does nothing while the combo has no selection, which happens when no non-system database was
	 * listed.
	 */
	final void refreshRoles() {
		int index = databaseCombo.getSelectionIndex();
		if (index < 0) {
			return;
		}
		loadRoles(databaseCombo.getItem(index));
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, this.addButtonLabel, true);
		createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
	}

	/**
	 * A typed name becomes a new RoleInfo for the database shown in the combo and is added ahead
	 * of the selected rows. Typing a name and selecting two rows therefore gives three roles. Rows
	 * whose data is not a RoleInfo are skipped.
	 */
	@Override
	protected void okPressed() {
		if (!roleNameText.getText().isEmpty())
			this.selectedRoles.add(new RoleInfo(this.roleNameText.getText(),
					this.databaseCombo.getText()));
		TableItem[] selected = this.roleTable.getSelection();
		if (selected != null)
			for (TableItem item : selected)
				if (item.getData() instanceof RoleInfo)
					this.selectedRoles.add((RoleInfo) (item.getData()));
		super.okPressed();
	}

	@Override
	protected void afterCreate() {
		// Loads the roles of the database given to the constructor, then puts focus on the name
		// field.
		loadRoles(this.database);
		this.roleNameText.setFocus();
	}

	protected void showRoles(String database) {
		// The viewer input is null when the map has no entry for this database.
		roleViewer.setInput(rolesByDatabase.get(database));
	}

	public List getSelectedRoles() {
		return selectedRoles;
	}

	/**
	 * Shows stored roles at once. Otherwise it empties the table and requests the roles, passing
	 * the database name to both callbacks so the result can be tied to it.
	 */
	public void loadRoles(String database) {
		if (rolesByDatabase.containsKey(database)) {
			showRoles(database);
			return;
		}
		roleViewer.setInput(new ArrayList());
		service.openWithFlags(connection, database, true, false,
				new RolesLoadedCallback(this, database),
				new RolesLoadErrorCallback(this, database));
	}

	public void setAddButtonLabel(String s) {
		addButtonLabel = s;
	}

}
