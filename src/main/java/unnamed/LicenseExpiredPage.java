/*
 * Wizard page that shows the license manager's current license in a LicensePanel, using its
 * description, followed by the note when one exists, as the panel's message. The page title is the
 * license's title, and Next leads to the model page when the page was created as expired,
 * otherwise to the import page.
 */
package unnamed;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public class LicenseExpiredPage extends WizardPage
{
	private LicensePanel licensePanel;
	private final LicenseWizard wizard;
	private final boolean expired;
	
	public LicenseExpiredPage(LicenseWizard wizard, boolean isExpired)
	{
		super("License Expired Page");
		this.wizard = wizard;
		this.expired = isExpired;
		
		this.setTitle(wizard.licenseManager.getLicense().getTitle());
	}

	
	@Override
	public IWizardPage getNextPage()
	{
		if(expired)
			return wizard.findPage(LicenseModelPage.class);
		else
			return wizard.findPage(LicenseImportPage.class);
	}


	@Override
	public void createControl(Composite parent)
	{
		licensePanel = new LicensePanel(parent);

		License license = this.wizard.licenseManager.getLicense();
		
		licensePanel.setLicense(license);
		
		if(wizard.licenseManager.hasNote())
		{
			String desc = license.getDescription() + "\n\n" + license.getNote();
			licensePanel.setErrorMessage(desc);
		}
		else
		{
			licensePanel.setErrorMessage(license.getDescription());
		}

		licensePanel.pack(true);
		
		this.setControl(licensePanel);
	}

}
