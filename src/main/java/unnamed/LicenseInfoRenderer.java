/*
 * Fills the license dialog's fields from whichever license kind is visited, enabling deletion only
 * for a full license. Evaluation, invalid and empty licenses clear the customer, company and
 * user-count fields; every visit returns null because the result type is Void.
 */
package unnamed;

import java.text.DateFormat;
import java.util.Locale;

class LicenseInfoRenderer implements LicenseVisitor {

    final LicenseDialog view;

    LicenseInfoRenderer(LicenseDialog view) {
        this.view = view;
    }

    @Override
    public Void visitLicense(License2 license) {
        view.setDeleteEnabled(true);
        view.customerName.setText(license.getCustomerName());
        view.companyName.setText(license.getCustomerCompany());
        // A slave license shows a fixed volume-license label instead of its seat count.
        if (license.isSlave()) {
            view.licensedUsers.setText("Volume License");
        } else {
            view.licensedUsers.setText(license.getSeats() + "");
        }
        // Dates use the full style of the default locale at render time.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault());
        // A registered license states a plain validity end; otherwise the date marks the end of
        // update eligibility.
        if (license.isRegistered()) {
            view.expirationDate.setText("Valid until " + dateFormat.format(license.getValidUntil()));
        } else {
            view.expirationDate.setText("Valid for all updates until " + dateFormat.format(license.getValidUntil()));
        }
        return null;
    }

    @Override
    public Void visitEvaluation(EvaluationLicense evaluation) {
        view.setDeleteEnabled(false);
        view.customerName.setText("");
        view.companyName.setText("");
        view.licensedUsers.setText("");
        // Without an expiration date the field is cleared, so no null reaches the formatter.
        if (null != evaluation.getExpirationDate()) {
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault());
            view.expirationDate.setText("Free evaluation until " + dateFormat.format(evaluation.getExpirationDate()));
        } else {
            view.expirationDate.setText("");
        }
        return null;
    }

    @Override
    public Void visitUnlicensed(InvalidLicense unlicensedEvaluation) {
        // An invalid license renders exactly like having none, through the shared NoLicense
        // instance.
        visitEmpty(NoLicense.INSTANCE);
        return null;
    }

    @Override
    public Void visitEmpty(NoLicense empty) {
        view.setDeleteEnabled(false);
        view.customerName.setText("");
        view.companyName.setText("");
        view.licensedUsers.setText("");
        view.expirationDate.setText("");
        return null;
    }

}
