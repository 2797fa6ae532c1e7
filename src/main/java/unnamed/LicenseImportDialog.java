/*
 * Builds a titled dialog around a wrapping, scrolling text box; each edit re-checks whether Import
 * may be enabled, and pressing Import copies the trimmed text into a field before the dialog
 * closes, so the key stays readable once the widgets are gone.
 */
package unnamed;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for a licence key to paste. OK is enabled once the box holds text; the key is read after
 * the dialog closed with {@link #getLicenseKeyInput()}.
 */
public class LicenseImportDialog extends TitleAreaDialog {

	private Text keyText;

	/**
	 * Starts as "" so a cancelled or closed dialog returns an empty string, never null.
	 */
	private String licenseKeyInput = "";

	public LicenseImportDialog(Shell parentShell) {
		super(parentShell);
		setHelpAvailable(false);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Import License");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle("Import License");
		setMessage("Paste your license key into the box below.");
		Composite area = (Composite) super.createDialogArea(parent);
		Composite panel = new Composite(area, SWT.NONE);
		panel.setLayout(GridLayoutBuilder.fillDefaults().margins(10, 10).create());
		panel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

		new Label(panel, SWT.NONE).setText("License key:");
		keyText = new Text(panel, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		keyText.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		keyText.addModifyListener(e -> updateOkButton());
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "&Import", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		// The buttons exist only from here on, so this call sets Import's starting state, disabled
		// while the box is still empty and no edit has run the listener.
		updateOkButton();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(WidgetUtils.scaleX(520), WidgetUtils.scaleY(380));
	}

	private void updateOkButton() {
		// getButton gives null until the button bar has been built; the check keeps an earlier
		// call from failing.
		if (getButton(IDialogConstants.OK_ID) != null) {
			// Text of only white space counts as empty, matching the trim in okPressed.
			getButton(IDialogConstants.OK_ID).setEnabled(!keyText.getText().trim().isEmpty());
		}
	}

	@Override
	protected void okPressed() {
		// Read before super.okPressed closes the dialog and disposes keyText.
		licenseKeyInput = keyText.getText().trim();
		super.okPressed();
	}

	/** The key as pasted, without surrounding white space. */
	public String getLicenseKeyInput() {
		return licenseKeyInput;
	}
}
