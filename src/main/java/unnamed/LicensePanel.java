/*
 * Panel that reports a license problem: a cross icon beside wrapping link text, then a button that
 * opens a details dialog. setLicense stores the license as an Optional and enables the button only
 * when one is present; the dialog later fills the four package-visible text fields, which stay
 * null until it has been opened.
 */
package unnamed;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class LicensePanel extends Composite
{
	private final Button detailsButton;
	private Link errorLink;

	Text customerName;
	Text companyName;
	Text expiration;
	Text licensedUsers;
	
	/**
	 * Null until setLicense is first called; the details button stays disabled until then, so this
	 * field is never read while null.
	 */
	Optional<License> license;

	public void setLicense(License license)
	{
		this.license = Optional.ofNullable(license);
		this.detailsButton.setEnabled(this.license.isPresent());
	}
	
	public void setErrorMessage(String message)
	{
		// The message goes through WidgetUtils.toLinkText before being placed in the Link widget.
		String modifiedMessage = WidgetUtils.toLinkText(message);
		
		this.errorLink.setText(modifiedMessage);
	}
	
	public LicensePanel(Composite parent)
	{
		super(parent, 0);

		setLayout(GridLayoutBuilder.compact().columns(2)
				.equalWidth(false).marginSize(10, 10).create());
		setLayoutData(GridDataBuilder.align()
				.alignment(SWT.FILL, SWT.FILL).grab(true, true).sizeHint(450, 250).create());

		Label lblIcon = new Label(this, SWT.NONE);
		lblIcon.setImage(ImageLoader.getImage("/t3/utils/fi/32x32/cross.png"));
		lblIcon.setLayoutData(GridDataBuilder.align()
				.alignment(SWT.LEFT, SWT.TOP).grab(false, false).create());

		this.errorLink = new Link(this, SWT.WRAP);
		this.errorLink.setLayoutData(GridDataBuilder.align()
				.alignment(SWT.LEFT, SWT.TOP).grab(true, false).create());
		this.errorLink.addSelectionListener(new LicenseLinkListener(this));

		// Takes the first cell of the second row, under the icon, giving that column a minimum
		// width so the button lands beside it in the text column.
		new FixedWidthComposite(this, this, 0);

		detailsButton = new Button(this, SWT.NONE);
		detailsButton.setText("License Details...");
		detailsButton.setLayoutData(GridDataBuilder.align().alignment(SWT.LEFT, SWT.TOP).minimumSize(0, 30).create());
		detailsButton.addSelectionListener(new LicenseDetailsButtonListener(this));
		detailsButton.setEnabled(false);
	}

	final void showLicenseDetails(Shell parentShell)
	{
		BaseDialog dialog = new LicenseDetailsDialog(this, parentShell);

		dialog.open();
	}
}
