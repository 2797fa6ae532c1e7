/*
 * Shows the text that ConnectionService.describe builds for one connection, and rebuilds it
 * whenever the connection, the service or either check box changes. The connection and the service
 * can be set before or after the widgets exist. updateUri waits until the text widget, the
 * connection and the service are all present, and afterCreate fills the text once the dialog is
 * built. The Copy button puts the shown text on the clipboard and leaves the dialog open, while
 * Close takes the standard cancel path.
 */
package unnamed;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shows the URI of one connection, with or without passwords and extensions, and copies it to the
 * clipboard.
 */
public class ExportDialog2 extends BaseDialog {
	/**
	 * Taken above IDialogConstants.CLIENT_ID so it cannot clash with the standard dialog button
	 * ids.
	 */
	private static final int COPY_ID = IDialogConstants.CLIENT_ID + 1;

	private ConnectionInfo connection;
	private ConnectionService connectionService;

	private Button includePasswordsButton;
	private Button includeExtensionsButton;
	private Text uriText;

	public ExportDialog2(final Shell parentShell) {
		super(parentShell);
	}

	/**
	 * The text refreshes at once when the widgets and the service already exist; otherwise
	 * afterCreate fills it in later.
	 */
	public void setConnection(final ConnectionInfo connection) {
		this.connection = connection;
		updateUri();
	}

	public void setConnectionService(final ConnectionService connectionService) {
		this.connectionService = connectionService;
		updateUri();
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		Composite root = (Composite) super.createDialogArea(parent);
		root.setLayout(GridLayoutBuilder.builder().numColumns(1).margins(10, 10).create());
		root.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, true).hint(600, 200).create());

		Composite options = new Composite(root, SWT.NONE);
		options.setLayout(GridLayoutBuilder.builder().numColumns(2).create());

		includePasswordsButton = new Button(options, SWT.CHECK);
		includePasswordsButton.setText("Include &passwords");
		includePasswordsButton.setSelection(false);
		// Each toggle rebuilds the whole text, so the shown text always matches both check boxes.
		includePasswordsButton.addListener(SWT.Selection, e -> updateUri());

		includeExtensionsButton = new Button(options, SWT.CHECK);
		includeExtensionsButton.setText("Include Acme &extensions (e.g. SSH configuration)");
		// Extensions start on and passwords start off, so the first text shown leaves passwords
		// out.
		includeExtensionsButton.setSelection(true);
		includeExtensionsButton.addListener(SWT.Selection, e -> updateUri());

		uriText = new Text(root, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.V_SCROLL);
		uriText.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		return root;
	}

	@Override
	protected void afterCreate() {
		updateUri();
	}

	private void updateUri() {
		// Setters can run before createDialogArea or after the dialog is closed; in both cases
		// nothing is written, and the check boxes are read only when the text widget exists.
		if (uriText == null || uriText.isDisposed() || connection == null || connectionService == null) {
			return;
		}
		uriText.setText(connectionService.describe(connection,
				includePasswordsButton.getSelection(), includeExtensionsButton.getSelection()));
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		// Copy is the default button, so Enter copies rather than closes.
		createButton(parent, COPY_ID, "&Copy to Clipboard", true);
		createButton(parent, Dialog.CANCEL, "Close", false);
	}

	@Override
	protected void buttonPressed(final int buttonId) {
		if (buttonId == COPY_ID) {
			// The clipboard is created for this one copy and disposed right after. The early
			// return keeps the dialog open instead of passing the id to the superclass.
			Clipboard clipboard = new Clipboard(getShell().getDisplay());
			clipboard.setContents(new String[] { uriText.getText() }, new Transfer[] { TextTransfer.getInstance() });
			clipboard.dispose();
			return;
		}
		super.buttonPressed(buttonId);
	}
}
