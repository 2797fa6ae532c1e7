/*
 * A wizard page that shows the agreement and a checkbox tied to the wizard's shared metadataValid
 * flag. It starts complete only if the flag is already set. Each click writes the flag, updates
 * the page's completion and asks the container to refresh its buttons.
 */
package unnamed;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Page where the user accepts the license agreement of this version. The wizard adds it only
 * while the version isn't accepted yet, and records the version when it finishes.
 */
public class ActivationPage extends WizardPage {

	private final LicenseWizard wizard;

	public ActivationPage(LicenseWizard wizard) {
		super("Accept the End User License Agreement.");
		this.wizard = wizard;
		setTitle(getName());
		// Reads the shared flag, so the page opens already complete when the flag is set.
		setPageComplete(wizard.metadataValid);
	}

	@Override
	public void createControl(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(GridLayoutBuilder.fillDefaults().numColumns(1).spacing(5, 15).margins(15, 15).create());
		panel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());

		Label text = new Label(panel, SWT.WRAP);
		text.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(600, SWT.DEFAULT).grab(true, false).create());
		text.setText(EulaDialog.getAgreementText());

		Text agreement = new Text(panel, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
		agreement.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).hint(600, 200).grab(true, true).create());
		agreement.setText(EulaDialog.readAgreement());

		final Button acceptButton = new Button(panel, SWT.CHECK);
		acceptButton.setText("I accept the terms of the End User License Agreement.");
		// The checkbox starts ticked when the flag is already set, matching the page's completion.
		acceptButton.setSelection(wizard.metadataValid);
		// Accepting is what the wizard's canFinish reads as a valid version.
		acceptButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			wizard.metadataValid = acceptButton.getSelection();
			setPageComplete(wizard.metadataValid);
			// Without this, the wizard's Next and Finish buttons would keep their old enabled
			// state until some other change.
			getContainer().updateButtons();
		}));

		// Packed to its preferred size; the 600-pixel width hints are what bound the wrapped
		// texts.
		panel.pack(true);
		setControl(panel);
	}
}
