/*
 * Builds the users tab from two viewers in the inherited sash: picking a user in the left viewer
 * fills the right viewer with that user's roles through showSelectedUser. Every change (add, drop,
 * grant, revoke, reset) goes through the inherited roleManager with the same two callbacks: on
 * success refresh() reads the users again, and on failure showErrors reports the messages and also
 * refreshes. refresh() reads into the shared info object, and refreshTable rebuilds both viewers
 * from it. The row and menu helpers built in the constructor get this tab and call back into its
 * public methods.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * The users tab of a database ("Manage Users"): its users on the left, the roles of the selected
 * user on the right, where roles are granted, revoked and reset. Changes go to the server at once;
 * the users are read again after each.
 */
public class FunctionBrowser extends SecurityTab {

	public static final String PANEL_NAME = "Users";

	protected TableViewer userViewer;

	/** The selected user's roles. */
	protected Table table;

	protected TableViewer roleViewer;

	protected Group rolesGroup;

	/**
	 * Builds the user buttons, then the left user viewer, then the right roles group. refresh()
	 * comes last so every viewer exists before the read's callbacks use them.
	 */
	public FunctionBrowser(Composite parent, DatabaseConnection connection, String database) {
		super(parent, connection, database, 3);
		button("&Add User...", this::addUser);
		button("&Drop User", this::dropSelectedUser);
		button("Re&fresh", this::refresh);

		userViewer = new TableViewer(sash, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		userViewer.getTable().setHeaderVisible(true);
		TableViewerColumn userColumn = new TableViewerColumn(userViewer, SWT.NONE);
		userColumn.getColumn().setText("User");
		userColumn.getColumn().setWidth(200);
		userColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Each element is one user as read, and the column shows only its name.
				return ((FunctionLoadResult) element).getUser();
			}
		});
		userViewer.setContentProvider(ArrayContentProvider.getInstance());
		// Each change of user refills the role table, so the roles shown always belong to the
		// selected user.
		userViewer.addSelectionChangedListener(e -> showSelectedUser());

		rolesGroup = new Group(sash, SWT.NONE);
		rolesGroup.setText("Roles");
		rolesGroup.setLayout(GridLayoutBuilder.fillDefaults().margins(4, 4).create());
		// The user table is SWT.SINGLE, but this one is SWT.MULTI, so several roles can be revoked
		// in one call.
		roleViewer = new TableViewer(rolesGroup, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
		table = roleViewer.getTable();
		table.setHeaderVisible(true);
		table.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		TableViewerColumn nameColumn = new TableViewerColumn(roleViewer, SWT.NONE);
		nameColumn.getColumn().setText("Role");
		nameColumn.getColumn().setWidth(200);
		nameColumn.setLabelProvider(new FunctionLabelProvider(this));
		TableViewerColumn dbColumn = new TableViewerColumn(roleViewer, SWT.NONE);
		dbColumn.getColumn().setText("Database");
		dbColumn.getColumn().setWidth(150);
		dbColumn.setLabelProvider(new DatabaseLabelProvider(this));
		roleViewer.setContentProvider(ArrayContentProvider.getInstance());
		// The Delete key and the context menu are handled by helper classes that get this tab.
		table.addKeyListener(new DeleteKeyListener(this));
		Menu menu = new Menu(table);
		menu.addMenuListener(new RevokeMenuListener(this, menu));
		table.setMenu(menu);

		Composite roleButtons = new Composite(rolesGroup, SWT.NONE);
		roleButtons.setLayout(GridLayoutBuilder.fillDefaults().numColumns(3).create());
		button(roleButtons, "&Grant Roles...", this::grantRoles);
		Button revoke = new Button(roleButtons, SWT.PUSH);
		revoke.setText("&Revoke Roles");
		revoke.addSelectionListener(new RemoveSelectionListener(this));
		Button reset = new Button(roleButtons, SWT.PUSH);
		reset.setText("R&eset Roles...");
		reset.addSelectionListener(new ResetSelectionListener2(this));
		// Gives the role side twice the width of the user list.
		sash.setWeights(new int[] { 1, 2 });

		refresh();
	}

	/** Reads the users again; the tables follow. */
	public void refresh() {
		statusLabel.setText("Reading users...");
		// The error callback may arrive after the tab is closed, so it touches widgets only while
		// the tab is alive. It returns null because the callback must return a value.
		roleManager.loadUsers(connection, database, info, new FunctionLoadCallback(this), errors -> {
			if (!isDisposed()) {
				statusLabel.setText("");
				Dialogs.openError(getShell(), "Users", String.join("\n", (List<String>) errors));
			}
			return null;
		});
	}

	/** Shows the users as read last, keeping the selected one, and its roles. */
	public void refreshTable() {
		statusLabel.setText("");
		// The selection is read before setInput replaces the rows. It is then looked up again by
		// user name in info, so the selected row is the new object. If that user is gone, the
		// first user is picked. With no users at all, nothing is selected, and showSelectedUser
		// shows "Roles" with an empty table.
		FunctionLoadResult selected = getSelectedUser();
		userViewer.setInput(new ArrayList<>(info.getUsers()));
		FunctionLoadResult again = selected == null ? null : info.getUserRoles(selected.getUser());
		if (again == null && !info.getUsers().isEmpty()) {
			again = info.getUsers().iterator().next();
		}
		if (again != null) {
			userViewer.setSelection(new org.eclipse.jface.viewers.StructuredSelection(again));
		}
		showSelectedUser();
	}

	protected void showSelectedUser() {
		FunctionLoadResult user = getSelectedUser();
		rolesGroup.setText(user == null ? "Roles" : "Roles of " + user.getUser());
		// With no user, the table gets an empty list rather than null.
		roleViewer.setInput(user == null ? new ArrayList<>() : user.getItems());
	}

	public FunctionLoadResult getSelectedUser() {
		// getFirstElement gives null when nothing is selected, and every caller checks for that.
		return (FunctionLoadResult) ((IStructuredSelection) userViewer.getSelection()).getFirstElement();
	}

	/** The roles chosen in the role chooser, or null when cancelled. */
	protected List<RoleInfo> chooseRoles(String buttonLabel) {
		RoleChooserDialog dialog = new RoleChooserDialog(getShell(), roleManager, connection, database);
		dialog.setAddButtonLabel(buttonLabel);
		// A cancelled dialog gives null. An accepted one gives its selection, which may be empty.
		return dialog.open() == Window.OK ? dialog.getSelectedRoles() : null;
	}

	/** A new user: its name, password and roles, asked one after the other. */
	public void addUser() {
		// The validator rejects names that are only blanks. The name is trimmed again where it is
		// used, but the password is never trimmed and only an empty one is rejected.
		InputDialog name = new InputDialog(getShell(), "Add User", "User name:", "",
				text -> text.trim().isEmpty() ? "Enter a name." : null);
		if (name.open() != Window.OK) {
			return;
		}
		InputDialog password = new InputDialog(getShell(), "Add User", "Password of " + name.getValue().trim() + ":", "",
				text -> text.isEmpty() ? "Enter a password." : null) {
			@Override
			protected int getInputTextStyle() {
				return SWT.SINGLE | SWT.BORDER | SWT.PASSWORD;
			}
		};
		if (password.open() != Window.OK) {
			return;
		}
		// Only a cancel stops here. An empty role list is passed on to createUser.
		List<RoleInfo> roles = chooseRoles("Create User");
		if (roles == null) {
			return;
		}
		roleManager.createUser(connection, database, name.getValue().trim(), password.getValue(), roles,
				done -> refresh(), (items, errors) -> showErrors("Add User", errors));
	}

	public void dropSelectedUser() {
		FunctionLoadResult user = getSelectedUser();
		// With no user selected, the confirmation is never asked.
		if (user == null || !Dialogs.openConfirm(getShell(), "Drop User", "Drop the user " + user.getUser() + " of " + database + "?")) {
			return;
		}
		List<String> users = new ArrayList<>();
		users.add(user.getUser());
		roleManager.dropUsers(connection, database, users, done -> refresh(), (items, errors) -> showErrors("Drop User", errors));
	}

	public void grantRoles() {
		FunctionLoadResult user = getSelectedUser();
		if (user == null) {
			return;
		}
		List<RoleInfo> roles = chooseRoles("Grant");
		// An empty choice grants nothing and makes no call. resetRoles, by contrast, passes an
		// empty list on.
		if (roles != null && !roles.isEmpty()) {
			roleManager.grantRoles(connection, database, user.getUser(), roles, done -> refresh(),
					(items, errors) -> showErrors("Grant Roles", errors));
		}
	}

	/** Revokes the roles selected in the table from the user. */
	public void revokeSelectedRoles() {
		FunctionLoadResult user = getSelectedUser();
		List<RoleInfo> roles = new ArrayList<>();
		// The data of each row is the RoleInfo the viewer shows in it, so the selection maps
		// straight to roles.
		for (TableItem item : table.getSelection()) {
			roles.add((RoleInfo) item.getData());
		}
		if (user == null || roles.isEmpty()) {
			return;
		}
		roleManager.revokeRoles(connection, database, user.getUser(), roles, done -> refresh(),
				(items, errors) -> showErrors("Revoke Roles", errors));
	}

	/** Replaces all the user's roles with the ones chosen. */
	public void resetRoles() {
		FunctionLoadResult user = getSelectedUser();
		if (user == null) {
			return;
		}
		List<RoleInfo> roles = chooseRoles("Set Roles");
		// Only a cancel is skipped. An empty list still goes to setRoles.
		if (roles != null) {
			roleManager.setRoles(connection, database, user.getUser(), roles, done -> refresh(),
					(items, errors) -> showErrors("Reset Roles", errors));
		}
	}

	protected void showErrors(String title, Object errors) {
		// Refreshes after the error dialog, so the tables show what the server holds after the
		// failed change.
		if (!isDisposed()) {
			Dialogs.openError(getShell(), title, String.join("\n", (List<String>) errors));
			refresh();
		}
	}
}
