/*
 * Shows the connections passed to addConnections in a table, lets the user remove rows through a
 * popup menu or the Delete and Backspace keys, and offers checkboxes for passwords and extensions.
 * Pressing Export opens a save dialog. Once a path is chosen, the export text is built from the
 * current list and checkbox states, written to the file on a daemon thread, and the dialog closes
 * at once. The result is reported later in a message box on the parent shell.
 */
package unnamed;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

public class ExportDialog extends BaseDialog {
	private Button includeExtensionsButton;
	private Button includePasswordsButton;

	private ConnectionService exporter;
	/**
	 * The same list is the table's input, so removals made here show after afterCreate refreshes
	 * the viewer.
	 */
	private List<ConnectionInfo> connections = new ArrayList<>();

	protected ConnectionTable connectionTable;

	protected ExportDialog(final Shell parentShell, final ConnectionService exporter) {
		super(parentShell);

		this.exporter = exporter;

		setTitle2("Export Connections");
	}

	/**
	 * Replaces the default close-on-OK. The dialog closes only after a path is chosen, so
	 * cancelling the file dialog leaves it open.
	 */
	@Override
	protected void okPressed() {
		exportConnections();
	}

	public void exportConnections() {
		Logger.debug("Export pressed");

		final FileDialog exportDialog = new FileDialog(getShell(), SWT.SAVE);
		exportDialog.setText("Export connections to...");
		exportDialog.setFileName("MongoChef_Connection_URI_Export.uri");
		exportDialog.setFilterNames(ExportDialogDefaults.FILTER_NAMES);
		exportDialog.setFilterExtensions(ExportDialogDefaults.FILTER_EXTENSIONS);
		exportDialog.setOverwrite(true);

		final String path = exportDialog.open(); // User selected path
		if (path == null)
			return; // User pressed cancel

		// Built before close(), because the checkbox states must be read while the widgets still
		// exist.
		final String description = buildExportText();
		// The exported text may contain passwords, so only the path is logged
		Logger.debug("Export to file: " + path);

		// The file is written off the UI thread. The dialog closes right after start, so the
		// result messages go to the parent shell, which is checked for disposal.
		new NamedDaemonThread(() -> {
			try (final PrintStream outputStream = new PrintStream(new FileOutputStream(path))) {
				outputStream.print(description);

				Display.getDefault().asyncExec(() -> {
					final Shell parent = getParentShell();
					if (parent != null && ! parent.isDisposed()) {
						MessageDialog.openInformation(parent,"Export Connections",
								"Successfully exported connection settings to:\n" +
										StringUtils2.abbreviate(path, 120, "... "));
					}
				});
			}
			catch (final Exception e) {
				Logger.error(e);
				Display.getDefault().asyncExec(() -> {
					final Shell parent = getParentShell();
					if (parent != null && ! parent.isDisposed()) {
						MessageDialog.openInformation(parent,"Export Connections",
								"Error exporting connections:\n\n" + e.getMessage());
					}
				});
			}
		}, "connectionExport").start();

		close();
	}

	/**
	 * Can run before or after the table exists. afterCreate pushes the list only once
	 * connectionTable is set. Duplicates are added as they are.
	 */
	public void addConnections(final Collection<ConnectionInfo> connections) {
		this.connections.addAll(connections);
		afterCreate();
	}

	@Override
	protected void afterCreate() {
		if (connectionTable != null) {
			connectionTable.getViewer().setInput(connections);
		}
	}

	protected String buildExportText() {
		return exporter.describeAll(connections, includePasswordsButton.getSelection(), includeExtensionsButton.getSelection());
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		// Root
		Composite root = (Composite) super.createDialogArea(parent);
		root.setLayout(GridLayoutBuilder.builder().numColumns(1).margins(10, 10).create());
		root.setLayoutData(ExportDialogDefaults.createLayoutData().create());

		// Password choice
		Composite exportOptions = new Composite(root, SWT.NONE);
		exportOptions.setLayout(GridLayoutBuilder.builder().numColumns(2).create());

		includePasswordsButton = new Button(exportOptions, SWT.CHECK);
		includePasswordsButton.setText("Include &passwords");
		includePasswordsButton.setSelection(false);

		includeExtensionsButton = new Button(exportOptions, SWT.CHECK);
		includeExtensionsButton.setText("Include Acme &extensions (e.g. SSH configuration)");
		includeExtensionsButton.setSelection(true);

		// List connections
		final Label notice = new Label(root, SWT.NONE);
		notice.setText("The following connection settings will be exported:");

		Composite tableComposite = new Composite(root, SWT.NONE);
		tableComposite.setLayoutData(GridDataBuilder.builder().align(4, 4).span(1, 1).grab(true, true).create());
		connectionTable = new ConnectionTable(tableComposite);

		// Tack on the popup menu for removing items from the list
		final Menu popupMenu = new Menu(connectionTable.getTable());
		final MenuItem removeMenuItem = new MenuItem(popupMenu, SWT.PUSH);
		removeMenuItem.setText("Remove from list");
		removeMenuItem.addSelectionListener(new ExportRemoveListener(this));

		connectionTable.getTable().setMenu(popupMenu);
		connectionTable.getTable().addKeyListener(new ExportKeyListener(this));

		return root;
	}


	final void removeSelectedConnections() {
		final IStructuredSelection selection = (IStructuredSelection) connectionTable.getViewer().getSelection();
		if (selection.size() == 0)
			return;

		final List selectionList = selection.toList();
		// Example: with [a,b,c,d] and b and c selected, the index is 1 and the list becomes [a,d],
		// so min(1,1) selects d. Removing only d from [a,b,c,d] gives min(3,2), which selects c.
		final int selectedIndex = connections.indexOf(selection.getFirstElement());
		selectionList.forEach((item) -> connections.remove(item));

		// Fire a refresh
		afterCreate();

		// With nothing left to export, the Export button and the table are disabled and focus
		// moves to Cancel.
		if (connections.size() == 0) {
			getButton(Dialog.OK).setEnabled(false);
			connectionTable.getTable().setEnabled(false);
			getButton(Dialog.CANCEL).setFocus();
		}
		else {
			connectionTable.getViewer().setSelection(new StructuredSelection(
					connections.get(Math.min(selectedIndex, connections.size() - 1))));
		}
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		// Export is the default button, so pressing Enter runs okPressed.
		createButton(parent, Dialog.OK, "Export", true);
		createButton(parent, Dialog.CANCEL, "Cancel", false);
	}
}
