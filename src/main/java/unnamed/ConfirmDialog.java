/*
 * Shows the non-commercial terms and one confirmation check box in a dialog whose OK button starts
 * disabled. The box's selection listener receives the dialog itself. getButton is redeclared in
 * this class, which makes it callable from other classes in this package.
 */
package unnamed;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks a user who picked the non-commercial license to confirm the non-commercial use. OK is
 * enabled only while the confirmation box is checked.
 */
public class ConfirmDialog extends BaseDialog {

	Button confirmCheck;

	public ConfirmDialog(Shell parentShell) {
		super(parentShell);
		setTitle2("Non-commercial license");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite panel = (Composite) super.createDialogArea(parent);
		panel.setLayout(GridLayoutBuilder.fillDefaults().numColumns(1).margins(15, 15).spacing(5, 15).create());

		Label text = new Label(panel, SWT.WRAP);
		// The width hint of 450 gives the wrapping label a width to wrap at; without a hint the
		// text would lay out as one long line.
		text.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(450, SWT.DEFAULT).grab(true, false).create());
		text.setText("The non-commercial license is free for personal use only. It may not be used in a commercial environment or for"
				+ " work you are paid for. For commercial use, please choose the trial license or buy a license key.");

		confirmCheck = new Button(panel, SWT.CHECK);
		confirmCheck.setText("I confirm that I will use " + AppPaths.getName() + " for non-commercial purposes only.");
		confirmCheck.addSelectionListener(new ButtonSelectionListener(this));

		return panel;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// Buttons exist only after super creates them, so OK can be disabled only after this call.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
	}

	@Override
	protected Button getButton(int id) {
		// Behaves the same as super; declaring it here lets classes in this package call it.
		return super.getButton(id);
	}
}
