/*
 * Fills the four read-only detail fields of the validation page according to the kind of license
 * it visits, leaving the fields blank for kinds that carry no customer data.
 */
package unnamed;

import java.text.DateFormat;
import java.util.Locale;

class LicenseDetailsVisitor implements LicenseVisitor<Void> {

	final LicenseValidationPage page;

	LicenseDetailsVisitor(LicenseValidationPage page) {
		this.page = page;
	}

	@Override
	public Void visitLicense(License2 license) {
		page.customerName.setText(license.getCustomerName());
		page.companyName.setText(license.getCustomerCompany());

		// When isSlave is true, a fixed volume-license text replaces the seat count; otherwise 5
		// seats, for example, show as "5".
		if (license.isSlave()) {
			page.licensedUsers.setText("Volume License");
		} else {
			page.licensedUsers.setText("" + license.getSeats());
		}

		// Full-style date in the default locale, so the wording of the date follows the user's
		// system settings.
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault());

		// Registered licenses show a plain expiry date; the others present the same date as the
		// end of their update entitlement.
		if (license.isRegistered()) {
			page.expirationDate.setText("Valid until " + dateFormat.format(license.getValidUntil()));
		} else {
			page.expirationDate.setText("Valid for all updates until " + dateFormat.format(license.getValidUntil()));
		}

		return null;
	}

	@Override
	public Void visitEvaluation(EvaluationLicense license) {
		page.customerName.setText("");
		page.companyName.setText("");
		page.licensedUsers.setText("");

		if (null != license.getEvaluationUntil()) {
			page.expirationDate.setText("Free evaluation until " + Texts.formatDate(license.getEvaluationUntil()));
		} else {
			page.expirationDate.setText("");
		}

		return null;
	}

	/**
	 * An unlicensed result shows the same blank fields as having no license at all.
	 */
	@Override
	public Void visitUnlicensed(InvalidLicense license) {
		visitEmpty(NoLicense.INSTANCE);

		return null;
	}

	@Override
	public Void visitEmpty(NoLicense license) {

		page.customerName.setText("");
		page.companyName.setText("");
		page.licensedUsers.setText("");
		page.expirationDate.setText("");

		return null;
	}

}
