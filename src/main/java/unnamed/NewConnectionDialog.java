/*
 * Lets the user paste connection URIs or load them from a file into one text box, then hands the
 * text to ConnectionService on Import. parseUris returns one list element per entry, and a null
 * element counts as an entry that could not be read. okPressed adds the readable entries and
 * closes the dialog, warns about any skipped ones, and keeps the dialog open when none is
 * readable.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

/**
 * Imports connections from URIs, pasted or loaded from an export file. URIs are separated by
 * blank lines; lines starting with "//" are comments.
 */
public class NewConnectionDialog extends BaseDialog {
	private final ConnectionService connectionService;
	private Text urisText;

	public NewConnectionDialog(final Shell parentShell, final ConnectionService connectionService) {
		super(parentShell);
		this.connectionService = connectionService;
		setTitle2("Import Connections");
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		Composite root = (Composite) super.createDialogArea(parent);
		// The notice and the Load button share the first row, and the text box spans both columns
		// below; the 600 by 300 hint sets the starting size.
		root.setLayout(GridLayoutBuilder.builder().numColumns(2).margins(10, 10).create());
		root.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, true).hint(600, 300).create());

		Label notice = new Label(root, SWT.NONE);
		notice.setText("Paste connection URIs (separated by blank lines) or load an export file:");
		notice.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).grab(true, false).create());

		Button loadButton = new Button(root, SWT.PUSH);
		loadButton.setText("&Load File...");
		loadButton.addListener(SWT.Selection, e -> loadFile());

		urisText = new Text(root, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		urisText.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).create());
		return root;
	}

	private void loadFile() {
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		dialog.setText("Import connections from...");
		dialog.setFilterNames(ExportDialogDefaults.FILTER_NAMES);
		dialog.setFilterExtensions(ExportDialogDefaults.FILTER_EXTENSIONS);
		// open returns null when the user cancels, which leaves the text as it was.
		String path = dialog.open();
		if (path == null) {
			return;
		}
		try {
			// The whole file, read as UTF-8, replaces anything typed so far.
			urisText.setText(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
		} catch (Exception e) {
			Logger.error(e, "Failed to read {0}", path);
			MessageDialog.openError(getShell(), "Import Connections", "Failed to read the file:\n\n" + e.getMessage());
		}
	}

	@Override
	protected void okPressed() {
		List parsed = connectionService.parseUris(urisText.getText());
		List connections = (List) parsed.stream().filter(Objects::nonNull).collect(Collectors.toList());
		// Returning before super.okPressed keeps the dialog open so the user can correct the text.
		if (connections.isEmpty()) {
			MessageDialog.openError(getShell(), "Import Connections", "No valid connection URI was found.");
			return;
		}
		// Example: 5 entries of which 2 are null show "2 of 5 entries could not be read and were
		// skipped.", and the other 3 are still added.
		if (connections.size() < parsed.size()) {
			MessageDialog.openWarning(getShell(), "Import Connections",
					String.format("%d of %d entries could not be read and were skipped.", parsed.size() - connections.size(), parsed.size()));
		}
		// The connections are added before super.okPressed closes the dialog.
		connectionService.addConnections(connections);
		super.okPressed();
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		// The OK button is labelled Import and made the default button.
		createButton(parent, Dialog.OK, "Import", true);
		createButton(parent, Dialog.CANCEL, "Cancel", false);
	}
}
