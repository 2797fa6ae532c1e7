/*
 * Shows the agreement in a dialog: a wrapped intro label above a read-only, scrolling text loaded
 * from a bundled resource. "I Accept" is the OK button and "Decline" is Cancel. On OK, the long
 * version number from the given class's build information is stored as accepted, and the
 * properties are saved before the dialog closes.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

/**
 * Asks the user to accept the license agreement of this version. Accepting records the version in
 * the app properties, so the dialog isn't shown again for it.
 */
public class EulaDialog extends Dialog {

	/**
	 * Shown here and on the wizard's activation page.
	 */
	static String getAgreementText() {
		return "Before you start using " + AppPaths.getName() + ", please accept its End User License Agreement."
				+ " By accepting it, you agree to use this version of the software under the terms of that agreement.";
	}

	/**
	 * The class whose build information names the version being accepted.
	 */
	private final Class type;

	public EulaDialog(Class type, Shell parentShell) {
		super(parentShell);
		this.type = type;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(AppPaths.getName() + ": License Agreement");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite panel = (Composite) super.createDialogArea(parent);

		Label text = new Label(panel, SWT.WRAP);
		// The 450-pixel width hint makes the label wrap at a fixed width instead of widening the
		// dialog.
		text.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(450, SWT.DEFAULT).grab(true, false).create());
		text.setText(getAgreementText());

		Text agreement = new Text(panel, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
		// Only the agreement text grabs vertical space, so resizing the dialog grows it rather
		// than the intro label.
		agreement.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).hint(450, 300).grab(true, true).create());
		agreement.setText(readAgreement());

		return panel;
	}

	/** The agreement the program ships, as plain text. */
	static String readAgreement() {
		// A missing resource yields a null stream, which try-with-resources accepts, and it gives
		// an empty text. A read failure is logged and also gives an empty text.
		try (InputStream in = EulaDialog.class.getResourceAsStream(AGREEMENT_RESOURCE)) {
			return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Logger.error(e, "Unable to read the license agreement.");
			return "";
		}
	}

	private static final String AGREEMENT_RESOURCE = "/t3/dataman/mongodb/app/eula.txt";

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "I &Accept", true);
		createButton(parent, IDialogConstants.CANCEL_ID, "&Decline", false);
	}

	@Override
	protected void okPressed() {
		String version = null;
		try {
			version = JarUtils.readBuildInfo(type).getLongVersionNumber();
		} catch (IOException e) {
			// When build information can't be read and this system property is set, a fixed
			// version is recorded instead. Without the property the failure is only logged.
			if (System.getProperties().containsKey("3t.useDummyMetadata")) {
				version = "1.0.0.0";
			} else {
				Logger.error(e, "Unable to read manifest metadata for '" + type.getCanonicalName() + "'.");
			}
		}
		// With no version, nothing is added to the properties, but the dialog still closes with
		// OK.
		if (version != null) {
			AppProperties.INSTANCE.addAcceptedEulaVersion(version);
			AppProperties.INSTANCE.save();
		}
		super.okPressed();
	}
}
