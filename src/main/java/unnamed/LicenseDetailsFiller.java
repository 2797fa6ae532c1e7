/*
 * Visitor that writes one license's values into the four read-only fields of the details dialog,
 * choosing the text by license kind. A full license shows customer, company, a seat count or
 * Volume License, and a validity line; an evaluation shows only its expiry; unlicensed and empty
 * states clear all four fields.
 */
package unnamed;

import java.text.DateFormat;
import java.util.Locale;

class LicenseDetailsFiller implements LicenseVisitor<Void>
{
    final LicenseDetailsDialog dialog;

    LicenseDetailsFiller(LicenseDetailsDialog licenseDetailsDialog)
    {
        dialog = licenseDetailsDialog;
    }

    @Override
    public Void visitLicense(License2 details)
    {
        dialog.panel.customerName.setText(details.getCustomerName());
        dialog.panel.companyName.setText(details.getCustomerCompany());
        if (details.isSlave())
            dialog.panel.licensedUsers.setText("Volume License");
        else
            dialog.panel.licensedUsers.setText(new StringBuilder()
                    .append(details.getSeats()).toString());

        // Style 0 is DateFormat.FULL, so dates are written out in full, weekday included, in the
        // default locale.
        DateFormat formatter = DateFormat.getDateInstance(0, Locale.getDefault());
        if (details.isRegistered())
            dialog.panel.expiration.setText(new StringBuilder()
                    .append("Valid until ")
                    .append(formatter.format(details.getValidUntil()))
                    .toString());
        else
            dialog.panel.expiration.setText(new StringBuilder()
                    .append("Valid for all updates until ")
                    .append(formatter.format(details.getValidUntil()))
                    .toString());

        return null;
    }

    @Override
    public Void visitEvaluation(EvaluationLicense licen)
    {
        dialog.panel.customerName.setText("");
        dialog.panel.companyName.setText("");
        dialog.panel.licensedUsers.setText("");

        // An evaluation without an expiry date leaves the expiration field blank instead of
        // formatting a missing date.
        if (null != licen.getExpiryDate())
        {
            DateFormat formatter = DateFormat.getDateInstance(0, Locale.getDefault());

            dialog.panel.expiration.setText(new StringBuilder()
                    .append("Free evaluation until ")
                    .append(formatter.format(licen.getExpiryDate()))
                    .toString());
        }
        else
        {
            dialog.panel.expiration.setText("");
        }
        return null;
    }

    @Override
    public Void visitUnlicensed(InvalidLicense invalidli)
    {
        // An invalid license is displayed exactly like having none, with all four fields cleared.
        visitEmpty(NoLicense.INSTANCE);
        return null;
    }

    @Override
    public Void visitEmpty(NoLicense nolicen)
    {
        dialog.panel.customerName.setText("");
        dialog.panel.companyName.setText("");
        dialog.panel.licensedUsers.setText("");
        dialog.panel.expiration.setText("");
        return null;
    }
}
