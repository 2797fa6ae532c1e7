/*
 * Builds a split view of a role table and a read-only text with the selected role's details, with
 * buttons for create, edit, drop and refresh. Every change goes through roleManager in the
 * background and, on success, ends in refresh, which reloads info's role list and resets the table
 * input; failures reach a dialog through showErrors. The nested RoleDialog gathers a name, a
 * privileges JSON array and inherited roles into result, which editRole passes to createRole or
 * updateRole.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

/**
 * The roles tab of a database ("Manage Roles"): its built-in and custom roles, the selected role's
 * inherited roles and privileges; custom roles are created, edited and dropped here.
 */
public class RolesTab extends SecurityTab {

	public static final String PANEL_NAME = "Roles";

	protected TableViewer viewer;

	protected Text details;

	public RolesTab(Composite parent, DatabaseConnection connection, String database) {
		super(parent, connection, database, 4);
		button("&Create Role...", () -> editRole(null));
		// Only the first selected role is edited; with nothing selected null is passed, which
		// opens the create dialog instead.
		button("&Edit Role...", () -> editRole(getSelectedRoles().isEmpty() ? null : getSelectedRoles().get(0)));
		button("&Drop Roles", this::dropSelectedRoles);
		button("Re&fresh", this::refresh);

		// The table and the details text are the sash's two children in that order, and setWeights
		// sizes them equally.
		viewer = new TableViewer(sash, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
		viewer.getTable().setHeaderVisible(true);
		column("Role", 200, role -> role.getName(), role -> ImageLoader.getImage(role.getIconPath()));
		column("Database", 120, role -> role.getDatabase(), null);
		column("Built-in", 70, role -> role.isBuiltin() ? "yes" : "", null);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.addSelectionChangedListener(e -> showDetails());
		details = new Text(sash, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		sash.setWeights(new int[] { 1, 1 });
		// The first read starts from the constructor; the table stays empty until it returns.
		refresh();
	}

	/**
	 * Wraps the two functions in a label provider; a null image function means the column shows no
	 * icon.
	 */
	private void column(String title, int width, java.util.function.Function<RoleInfo, String> text,
			java.util.function.Function<RoleInfo, Image> image) {
		TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return text.apply((RoleInfo) element);
			}

			@Override
			public Image getImage(Object element) {
				return image == null ? null : image.apply((RoleInfo) element);
			}
		});
	}

	/** Reads the roles again. */
	public void refresh() {
		statusLabel.setText("Reading roles...");
		// The tab may be closed before the read ends, hence the isDisposed check; the callback
		// reads info rather than its argument.
		roleManager.loadRoles(connection, database, info, loaded -> {
			if (!isDisposed()) {
				statusLabel.setText("");
				// A copy, so the viewer's input is not the list the next load clears and refills.
				viewer.setInput(new ArrayList<>(info.getRoles()));
				showDetails();
			}
			return null;
		}, errors -> {
			showErrors("Roles", errors);
			return null;
		});
	}

	public List<RoleInfo> getSelectedRoles() {
		// A copy of the current selection; empty when nothing is selected.
		return new ArrayList<RoleInfo>(((IStructuredSelection) viewer.getSelection()).toList());
	}

	/** The selected role's inherited roles and privileges. */
	protected void showDetails() {
		List<RoleInfo> selected = getSelectedRoles();
		if (selected.isEmpty()) {
			details.setText("");
			return;
		}
		RoleInfo role = selected.get(0);
		// e.g. "read@admin (built-in)" followed by a Roles and a Privileges section, each entry
		// indented two spaces; with several roles selected only the first is shown.
		StringBuilder text = new StringBuilder(role + (role.isBuiltin() ? " (built-in)" : "") + "\n\nRoles:\n");
		for (RoleInfo inherited : role.getRoles()) {
			text.append("  ").append(inherited).append('\n');
		}
		text.append("\nPrivileges:\n");
		for (DBObject privilege : role.getPrivileges()) {
			text.append("  ").append(privilege).append('\n');
		}
		details.setText(text.toString());
	}

	/** Creates a role (role null) or changes a custom role. */
	public void editRole(RoleInfo role) {
		// Built-in roles are turned away before the dialog opens.
		if (role != null && role.isBuiltin()) {
			Dialogs.openInformation(getShell(), "Edit Role", "Built-in roles cannot be changed.");
			return;
		}
		RoleDialog dialog = new RoleDialog(getShell(), role);
		if (dialog.open() != Window.OK) {
			return;
		}
		if (role == null) {
			// Create or update is chosen by whether a role was passed in; success refreshes the
			// table, failure only shows the errors.
			roleManager.createRole(connection, dialog.result, done -> refresh(), (r, errors) -> showErrors("Create Role", errors));
		} else {
			roleManager.updateRole(connection, dialog.result, done -> refresh(), (r, errors) -> showErrors("Edit Role", errors));
		}
	}

	public void dropSelectedRoles() {
		List<RoleInfo> roles = getSelectedRoles();
		// An empty selection returns before asking; the question counts the selection, e.g. "Drop
		// 2 role(s) of shop?".
		if (roles.isEmpty() || !Dialogs.openConfirm(getShell(), "Drop Roles", "Drop " + roles.size() + " role(s) of " + database + "?")) {
			return;
		}
		// The message names the role that failed and how many were dropped before it; refresh
		// follows so the table no longer shows the roles already gone.
		roleManager.dropRoles(connection, roles, done -> refresh(), (dropped, role, errors) -> {
			showErrors("Drop Roles", "Dropping " + role + " failed after " + ((List<?>) dropped).size() + " role(s):\n"
					+ String.join("\n", (List<String>) errors));
			refresh();
		});
	}

	protected void showErrors(String title, Object errors) {
		if (!isDisposed()) {
			statusLabel.setText("");
			// A list is joined one error per line, anything else goes through String.valueOf,
			// which is how the drop failure passes a ready-made message; a disposed tab shows
			// nothing.
			Dialogs.openError(getShell(), title, errors instanceof List ? String.join("\n", (List<String>) errors) : String.valueOf(errors));
		}
	}

	/**
	 * A role's name, its privileges as a JSON array of {resource, actions} and the roles it
	 * inherits, chosen with the role chooser.
	 */
	class RoleDialog extends BaseDialog {
		final RoleInfo role;
		RoleInfo result;
		Text nameText;
		Text privilegesText;
		org.eclipse.swt.widgets.List rolesList;
		final List<RoleInfo> inherited = new ArrayList<>();

		/**
		 * inherited is a copy of the role's list, so changes in the dialog never touch the role;
		 * OK builds a new RoleInfo instead.
		 */
		RoleDialog(Shell shell, RoleInfo role) {
			super(shell);
			this.role = role;
			if (role != null) {
				inherited.addAll(role.getRoles());
			}
			setTitle2(role == null ? "Create Role" : "Edit Role " + role.getName());
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite area = (Composite) super.createDialogArea(parent);
			new Label(area, SWT.NONE).setText("Role name:");
			nameText = new Text(area, SWT.BORDER);
			nameText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).hint(400, SWT.DEFAULT).create());
			nameText.setText(role == null ? "" : role.getName());
			// The name is fixed when editing, because the role is known by name and database;
			// okPressed reads it back either way.
			nameText.setEditable(role == null);
			new Label(area, SWT.NONE).setText("Privileges (JSON array of { resource: { db, collection }, actions: [ ... ] }):");
			privilegesText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
			privilegesText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).hint(400, 100).create());
			BasicDBList privileges = new BasicDBList();
			if (role != null) {
				privileges.addAll(role.getPrivileges());
			}
			// Existing privileges are filled in as array text, so an unchanged field can be parsed
			// again on OK.
			privilegesText.setText(privileges.toString());
			new Label(area, SWT.NONE).setText("Inherited roles:");
			rolesList = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
			rolesList.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).hint(400, 80).create());
			Composite buttons = new Composite(area, SWT.NONE);
			buttons.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).create());
			button(buttons, "Add Roles...", () -> {
				RoleChooserDialog chooser = new RoleChooserDialog(getShell(), roleManager, connection, database);
				if (chooser.open() == Window.OK) {
					for (Object r : chooser.getSelectedRoles()) {
						// contains uses RoleItem equality, so a role already listed is skipped.
						if (!inherited.contains(r)) {
							inherited.add((RoleInfo) r);
						}
					}
					showInherited();
				}
			});
			button(buttons, "Remove", () -> {
				int[] selected = rolesList.getSelectionIndices();
				// Goes from the last selected index to the first, so that, with indices in
				// ascending order, removing one does not shift those still to be removed, e.g. {1,
				// 3} removes 3 and then 1.
				for (int i = selected.length - 1; i >= 0; i--) {
					inherited.remove(selected[i]);
				}
				showInherited();
			});
			showInherited();
			return area;
		}

		void showInherited() {
			rolesList.removeAll();
			for (RoleInfo r : inherited) {
				rolesList.add(r.toString());
			}
		}

		@Override
		protected void okPressed() {
			// Trimmed; a blank name keeps the dialog open.
			String name = nameText.getText().trim();
			if (name.isEmpty()) {
				Dialogs.openError(getShell(), getTitle(), "Enter the role's name.");
				return;
			}
			Object privileges;
			try {
				// The text is wrapped in a document so a bare array can be parsed; blank text
				// counts as []. A parse failure gives null, and anything that is not a list, e.g.
				// {}, is rejected below with the dialog left open.
				privileges = BasicDBObject.parse("{privileges: " + (privilegesText.getText().trim().isEmpty() ? "[]" : privilegesText.getText()) + "}").get("privileges");
			} catch (RuntimeException e) {
				privileges = null;
			}
			if (!(privileges instanceof List)) {
				Dialogs.openError(getShell(), getTitle(), "The privileges are not a JSON array.");
				return;
			}
			// The role is always put in this tab's database.
			result = new RoleInfo(name, database);
			for (Object p : (List<?>) privileges) {
				result.getPrivileges().add((DBObject) p);
			}
			// A copy, so the result does not share the dialog's list; super.okPressed closes with
			// OK only after result is set, which editRole then reads.
			result.setRoles(new ArrayList<>(inherited));
			super.okPressed();
		}
	}
}
